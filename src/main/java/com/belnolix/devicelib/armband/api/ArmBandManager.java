/*
 * Drives an arm band: outgoing commands go to pushAPPDataToAnalyzer as a protocol id, a function
 * id and a payload, and parsed replies come back through onAnalyzedData. onAnalyzedData routes
 * them by protocol id to handlers that update this object's state and notify listeners. Two
 * listener sets are kept: one for live battery, heart rate and step data, and one for history
 * sync, which is emptied after each delivered history batch. Pairing depends on the hardware
 * version from protocol 5 arriving first. The protocol 3, function 2 reply sets the real-time
 * switch, pushes UTC and fires the write-enabled callback, in that order.
 */
package com.belnolix.devicelib.armband.api;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.belnolix.devicelib.FitBleKit;
import com.belnolix.devicelib.armband.api.entity.HistoryDataEntity;
import com.belnolix.devicelib.armband.api.entity.StepFrequencyEntity;
import com.belnolix.devicelib.armband.api.interfaces.RealTimeDataListener;
import com.belnolix.devicelib.armband.api.interfaces.SynchHistoryDataCallBack;
import com.belnolix.devicelib.base.api.Manager;
import com.belnolix.devicelib.base.control.entity.DeviceUUID;
import com.belnolix.devicelib.base.dispatcher.Dispatcher;
import com.belnolix.devicelib.base.dispatcher.DispatcherFactory;
import com.belnolix.devicelib.base.entity.DeviceType;
import com.belnolix.devicelib.base.protocol.CommonProtocol;
import com.belnolix.devicelib.base.protocol.entity.Array;
import com.belnolix.devicelib.base.protocol.entity.NrtDataTypeModel;
import com.belnolix.devicelib.base.protocol.entity.RTHeartRate;
import com.belnolix.devicelib.utils.BleConstanst;
import com.belnolix.devicelib.utils.FitBleSPUtils;
import com.belnolix.devicelib.utils.LogUtils;
import com.belnolix.devicelib.utils.Utils;
import com.belnolix.devicelib.utils.TimeUtils;

import java.util.Calendar;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.Locale;
import java.util.UUID;

/**
 * Description:手环SDK
 */

public class ArmBandManager extends Manager {
    private static final String TAG = ArmBandManager.class.getSimpleName();
    @SuppressLint("StaticFieldLeak")
    private static ArmBandManager armBandManager = null;

    /**
     * Set only from a protocol 5 reply; null until one arrives.
     */
    private Integer hardwareVersion = null;
    /**
     * Derived together with hardwareVersion: true for versions up to
     * TRANSFER_LAYER_VERSION_NEED_SYS_BLE_PAIRED, so version 1 gives true and version 2 gives
     * false. While it is null, pair refuses to run.
     */
    private Boolean needSysBlePaired = null;
    /**
     * Starts true, is cleared by sendPairPassword and set again by confirmPassword; while it is
     * false, real-time step frequency data is dropped.
     */
    private boolean isPairedSuccess = true;
    /**
     * Exactly six ASCII digits, so "123456" passes while "12345" or "12 3456" does not.
     */
    private static final String VALID_PAIR_PWD_FORMAT = "^\\d{6}$";
    //固件传输协议分层版本需要系统蓝牙配对
    private static final int TRANSFER_LAYER_VERSION_NEED_SYS_BLE_PAIRED = 1;

    /**
     * Copy-on-write sets let the notify loops iterate a snapshot, so listeners can register or
     * unregister during a callback without breaking the loop; adding the same listener twice keeps
     * one entry.
     */
    private CopyOnWriteArraySet<RealTimeDataListener> realTimeDataListenerSet;
    private CopyOnWriteArraySet<SynchHistoryDataCallBack> synchHistoryDataCallBackSet;
    /**
     * Holds the last status passed to updateSysnchStatus and is -1 before any sync;
     * synchHistoryData treats 7 and 8 as a sync already under way.
     */
    private int synDataStatus = -1;

    public static ArmBandManager getInstance() {
        synchronized (ArmBandManager.class) {
            if (armBandManager == null) {
                // The dispatcher is built for DeviceType.ArmBand once, on the first call, and the
                // singleton keeps it for its lifetime.
                Dispatcher dispatcher = DispatcherFactory.newInstance(DeviceType.ArmBand);
                armBandManager = new ArmBandManager(dispatcher);
            }
        }
        return armBandManager;
    }

    private ArmBandManager(Dispatcher dispatcher) {
        super(dispatcher);
        realTimeDataListenerSet = new CopyOnWriteArraySet<>();
        synchHistoryDataCallBackSet = new CopyOnWriteArraySet<>();
        setDisconnectAfterOpenChannelFailed(false);
    }

    /**
     * 取消注册实时数据
     *
     * @param dataListner
     */
    public synchronized boolean unregistRealTimeDataListner(RealTimeDataListener dataListner) {
        if (dataListner != null) {
            // Returns false for null or for a listener that was never registered.
            return realTimeDataListenerSet.remove(dataListner);
        }
        return false;
    }

    /**
     * 注册实时数据监听
     *
     * @param dataListner
     */
    public synchronized boolean registerRealTimeDataListner(RealTimeDataListener dataListner) {
        if (dataListner != null) {
            return realTimeDataListenerSet.add(dataListner);
        }
        return false;
    }


    /**
     * 获取硬件版本
     *
     * @return
     */
    public Integer getHardwareVersion() {
        return hardwareVersion;
    }

    /**
     * 设置实时体征数据上传开关
     *
     * @param switch_on 开成功失败通过回调异步返回
     */
    public void setRTSwitch(int switch_on) {
        Array.UploadCtrlSwitch uploadCtrlSwitch = new Array.UploadCtrlSwitch();
        // The value is copied into the switch without checks; onParseRecieveGetRtDataHandle passes
        // 1.
        uploadCtrlSwitch.RtDatSetting = switch_on;
        pushAPPDataToAnalyzer(1, 4, uploadCtrlSwitch);
    }

    /**
     * 读取电量
     */
    public boolean getBatteryLevel() {
        // Reads the standard Bluetooth Battery Service (0x180F) Battery Level characteristic
        // (0x2A19); the boolean is readData's result, not the level itself.
        return readData(new DeviceUUID("0000180f-0000-1000-8000-00805f9b34fb", "00002a19-0000-1000-8000-00805f9b34fb"));
    }

    /**
     * 通知固件设置UTC
     */
    public void setUTC() {
        Calendar calendar = Calendar.getInstance(Locale.getDefault());
        // The zone offset in seconds with daylight saving; for UTC+8 it is 28800 s added to the
        // epoch seconds, so the device receives local time rather than true UTC.
        int zoneOffset = TimeUtils.getZoneOffset();
        // Whole epoch seconds; integer division drops the milliseconds.
        long syncUtcTime = calendar.getTimeInMillis() / 1000;
        syncUtcTime += zoneOffset;
        // The value is kept in memory and in preferences under lastSyncUtc before it is sent, so
        // onParseRecieveGetRtDataHandle can compare the band's reported value against it;
        // getContext throws here if initSDK has not run.
        Array.syncUtc.lastSyncUtc = syncUtcTime;
        FitBleSPUtils.getInstance(FitBleKit.getInstance().getContext()).addOrModify("lastSyncUtc", Array.syncUtc.lastSyncUtc);
        pushAPPDataToAnalyzer(1, 8, syncUtcTime);
    }

    /**
     * 同步手环历史数据
     *
     * @return 同步状态，通道未打开时返回-1
     */
    public int synchHistoryData(SynchHistoryDataCallBack callBack) {
        //首先判断通道是否打开
        if (this.getProtocolType() == CommonProtocol.NEW_PROTOCOL && !isOpenChannel("ID_FD00_FD19")) {
            // Only callbacks added by earlier requests hear status 10, because this request's
            // callback is added further down.
            updateSysnchStatus(10);
            LogUtils.e(TAG, BleConstanst.BLE_COMMUNICATION_DATA, "  设备通道未打开，不可同步数据");
            return -1;
        }
        // A request made while a sync is running reports the current status again to the callbacks
        // already registered and returns it, without adding the new callback or sending another
        // request.
        if (synDataStatus >= 7 && synDataStatus <= 8) {
            updateSysnchStatus(synDataStatus);
            LogUtils.e(TAG, BleConstanst.BLE_COMMUNICATION_DATA, "已开始同步，或正在同步");
            return synDataStatus;
        }
        //有新的回调就存起来
        synchHistoryDataCallBackSet.add(callBack);
        // Protocol 4, function 0 with no payload requests history; the parsed history is handled
        // in onParseRecieveNrtDataHandle under function 255.
        pushAPPDataToAnalyzer(4, 0, null);
        updateSysnchStatus(8);
        return 8;
    }

    /**
     * 获取手环是否需要通过系统蓝牙配对
     *
     * @return
     */
    public Boolean getNeedSysBlePaired() {
        return needSysBlePaired;
    }

    /**
     * 判断是否已配对成功
     * @return
     */
    private boolean isPairedSuccess() {
        return isPairedSuccess;
    }

    /**
     * 设置是否已配对成功
     */
    private void setPairedSuccess(boolean isPairedSuccess) {
        this.isPairedSuccess = isPairedSuccess;
    }

    /**
     * 确认密码正确
     */
    public void confirmPassword() {
        // Function 17 carries 0 as the password-accepted code; the flag is set before sending, so
        // step data flows again at once.
        isPairedSuccess = true;
        final int CODE_PWD_RIGHT = 0;
        LogUtils.i(TAG, BleConstanst.BLE_FLOW_KEY_CONNECT, "发送配对成功");
        pushAPPDataToAnalyzer(1, 17, CODE_PWD_RIGHT);
    }

    /**
     * 配对密码
     */
    public boolean pair(String pairPwd) {
        // Null means no protocol 5 reply has arrived yet, so the pairing path is unknown and false
        // is returned without sending anything.
        if (null == needSysBlePaired) {
            return false;
        }
        if (needSysBlePaired) {
            setEnterPairMode();
        } else {
            // Only the password path checks its input; on the system-pairing path pairPwd is
            // ignored.
            if (TextUtils.isEmpty(pairPwd) || !pairPwd.matches(VALID_PAIR_PWD_FORMAT)) {
                return false;
            }
            sendPairPassword(pairPwd);
        }
        return true;
    }

    /**
     * 切换固件为配对模式
     */
    private void setEnterPairMode() {
        Array.UploadCtrlSwitch uploadCtrlSwitch = new Array.UploadCtrlSwitch();
        uploadCtrlSwitch.PairSetting = 0;
        pushAPPDataToAnalyzer(1, 16, uploadCtrlSwitch);
    }

    /**
     * 发送配对密码
     *
     * @param password
     */
    private void sendPairPassword(String password) {
        // These checks throw rather than return false; pair already screens its input with
        // VALID_PAIR_PWD_FORMAT before calling.
        if (null == password || password.replace(" ", "").length() < 6 || !Utils.isNumeric(password)) {
            throw new RuntimeException("Password format is invalid.");
        }
        // Cleared before the password goes out, so step frequency data is dropped until
        // confirmPassword runs.
        isPairedSuccess = false;
        LogUtils.i(TAG, BleConstanst.BLE_FLOW_KEY_CONNECT, "发送配对码给设备");
        pushAPPDataToAnalyzer(1, 18, password.replace(" ", ""));
    }


    /**
     * 更新实时数据电池Level
     *
     * @param batteryLevel
     */
    private void updateRealTimeDataBatteryLevel(int batteryLevel) {
        for (RealTimeDataListener callback : realTimeDataListenerSet) {
            if (callback != null) {
                callback.onGotBatteryLevel(batteryLevel);
            }
        }
    }

    /**
     * 更新实时心率数据
     *
     * @param rtHeartRate
     */
    private void updateRealTimeHeartRateData(RTHeartRate rtHeartRate) {
        for (RealTimeDataListener callback : realTimeDataListenerSet) {
            callback.onRealTimeHeartRateData(rtHeartRate);
        }
    }

    /**
     * 更新实时步频数据
     *
     * @param stepFrequencyEntity
     */
    private void updateRealTimeStepFrequencyData(StepFrequencyEntity stepFrequencyEntity) {
        for (RealTimeDataListener callback : realTimeDataListenerSet) {
            callback.onRealTimeStepFrequencyData(stepFrequencyEntity);
        }
    }

    /**
     * 更新同步状态并通知所有监听者
     *
     * @param synchStatus
     */
    private void updateSysnchStatus(int synchStatus) {
        synDataStatus = synchStatus;
        // The field is written before the callbacks run, so a callback that calls synchHistoryData
        // sees the new status.
        for (SynchHistoryDataCallBack callback : synchHistoryDataCallBackSet) {
            callback.onSynchStateChange(synchStatus);
        }
    }

    /**
     * 所有的历史数据回调
     */
    private void onAllHistoryDataCallBack(HistoryDataEntity historyDataEntity) {
        for (SynchHistoryDataCallBack callback : synchHistoryDataCallBackSet) {
            callback.onSynchAllHistoryData(historyDataEntity);
        }
    }

    @Override
    public void onConnectStateChange(String macAddress, int state) {
    }

    @Override
    public void onOpenSuccessChannel(String mac) {
    }

    @Override
    public void onDeviceData(byte[] characteristicValues, UUID characteristicUUID, String deviceAddress) {
    }

    @Override
    public void onAnalyzedData(String deviceAddress, int protocolId, int functionId, Object object) {
        switch (protocolId) {
            // Protocol ids not listed here are ignored, as are function ids that a handler does
            // not list.
            case -1:
                onParseReceiveUniversalDataHandle(protocolId, functionId, object);
                break;
            case 1:
                onParseRecieveRtDataHandle(protocolId, functionId, object);
                break;
            case 3:
                onParseRecieveGetRtDataHandle(protocolId, functionId, object);
                break;
            case 4:
                onParseRecieveNrtDataHandle(protocolId, functionId, object);
                break;
            case 5:
                // A payload that is not an Integer leaves both fields unchanged.
                if (object instanceof Integer) {
                    hardwareVersion = (Integer) object;
                    needSysBlePaired = (Integer) object <= TRANSFER_LAYER_VERSION_NEED_SYS_BLE_PAIRED;
                }
                break;
            default:
                break;
        }
    }

    /**
     * 解析接收的通用数据并做处理
     *
     * @param protocolId 协议id
     * @param functionId 功能id
     * @param object     解析后的对象
     */
    private void onParseReceiveUniversalDataHandle(int protocolId, int functionId, Object object) {
        switch (functionId) {
            case 1:
                // Function 1 carries the battery level as an Integer; payloads of other types are
                // dropped.
                if (object instanceof Integer) {
                	//解析出电池信息并回调出去
                    updateRealTimeDataBatteryLevel((int) object);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 解析接收的获取实时数据回调数据并做处理
     *
     * @param protocolId 协议id
     * @param functionId 功能id
     * @param object     解析后的对象
     */
    private void onParseRecieveGetRtDataHandle(int protocolId, int functionId, Object object) {
        switch (functionId) {
            case 1:
                LogUtils.i(TAG, BleConstanst.SDK_AIP_DATA, "手环上传支持类型==" + object.toString());
                break;
            case 2:
                // The payload must be a Long here, unlike the cases guarded by instanceof.
                long lastSyncUtc = (long) object;
                LogUtils.i(TAG, BleConstanst.SDK_AIP_DATA, "手环上传上次同步UTC ==" + lastSyncUtc);
                LogUtils.e(TAG, BleConstanst.BLE_FLOW_KEY_CONNECT, "可以往设备下发数据，，，上次同步UTC==" + lastSyncUtc);
                // The order matters: real-time upload is switched on and UTC is pushed before the
                // write-enabled callback fires. The flag is true when the band's last sync differs
                // from the one this app last sent, read before setUTC overwrites it.
                boolean isNeedSetParam = Array.syncUtc.lastSyncUtc != lastSyncUtc;
                setRTSwitch(1);
                //设置UTC并回调出去同步时间成功信息
                setUTC();
                onEnableWriteToDevice(getDeviceAddress(), isNeedSetParam);
                break;
            default:
                break;
        }
    }

    /**
     * 解析接收的实时协议回调数据并做处理
     *
     * @param protocolId 协议id
     * @param functionId 功能id
     * @param object     解析后的对象
     */
    private void onParseRecieveRtDataHandle(int protocolId, int functionId, Object object) {
        switch (functionId) {
            case -1:
                // Heart rate is passed on whatever isPairedSuccess holds, unlike the step data
                // below.
                RTHeartRate rtHeartRate = (RTHeartRate) object;
                LogUtils.i(TAG, BleConstanst.SDK_AIP_DATA, "实时心率 ==" + rtHeartRate.toString());
                updateRealTimeHeartRateData(rtHeartRate);
                break;
            case 2:
                // While a sent password is unconfirmed, step frequency reports are discarded
                // rather than queued.
                if (!isPairedSuccess) {
                    return;
                }
                Array.RtStepFrequencyData rtStepFrequencyData = (Array.RtStepFrequencyData) object;
                LogUtils.i(TAG, BleConstanst.SDK_AIP_DATA, "实时步频" + rtStepFrequencyData.toString());
                // Only total steps and step frequency are copied into the public entity.
                StepFrequencyEntity stepFrequencyEntity = new StepFrequencyEntity(
                        rtStepFrequencyData.currentTotalSteps,
                        rtStepFrequencyData.stepFrequency);
                updateRealTimeStepFrequencyData(stepFrequencyEntity);
                break;
            default:
                break;
        }
    }

    /**
     * 解析接收的历史数据回调数据并做处理
     *
     * @param protocolId 协议id
     * @param functionId 功能id
     * @param object     解析后的对象
     */
    private void onParseRecieveNrtDataHandle(int protocolId, int functionId, Object object) {
        switch (functionId) {
            case 255:
                // A payload of another type leaves the sync status where it was.
                if (!(object instanceof NrtDataTypeModel)) {
                    return;
                }
                NrtDataTypeModel nrtDataTypeModel = (NrtDataTypeModel) object;
                LogUtils.i(TAG, BleConstanst.SDK_AIP_DATA, "解析好的历史数据  " + nrtDataTypeModel.toString());
                // Status 9 is reported before the data is delivered, and it ends the 7–8 window
                // that blocks new requests in synchHistoryData.
                updateSysnchStatus(9);
                onAllHistoryDataCallBack(new HistoryDataEntity(
                        nrtDataTypeModel.getPureStepHistoryDataList(),
                        nrtDataTypeModel.getListHeartRateData()));
                // A request's callback hears only its own sync; the next request brings its own.
                synchHistoryDataCallBackSet.clear();
                break;
            default:
                break;
        }
    }


}
