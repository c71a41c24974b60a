/*
 * Singleton manager for the kettlebell that holds the listener sets, sync status, firmware version
 * and pairing state, and turns API calls into pushAPPDataToAnalyzer commands. Parsed device data
 * enters onAnalyzedData and is routed by command id. Battery levels go to real-time listeners. The
 * device's last-sync time triggers turning on real-time upload and setting the clock. History
 * results go to the sync callbacks, and the firmware version decides how pair works. pair returns
 * false until that version has arrived.
 */
package com.belnolix.devicelib.kettlebell.api;

import android.text.TextUtils;

import com.belnolix.devicelib.FitBleKit;
import com.belnolix.devicelib.base.api.Manager;
import com.belnolix.devicelib.base.control.entity.DeviceUUID;
import com.belnolix.devicelib.base.dispatcher.DispatcherFactory;
import com.belnolix.devicelib.base.entity.BaseDevice;
import com.belnolix.devicelib.base.entity.DeviceType;
import com.belnolix.devicelib.base.protocol.CommonProtocol;
import com.belnolix.devicelib.base.protocol.entity.Array;
import com.belnolix.devicelib.base.protocol.entity.NrtDataTypeModel;
import com.belnolix.devicelib.kettlebell.api.entity.HistoryDataEntity;
import com.belnolix.devicelib.kettlebell.api.interfaces.RealTimeDataListener;
import com.belnolix.devicelib.kettlebell.api.interfaces.SynchHistoryDataCallBack;
import com.belnolix.devicelib.utils.BleConstanst;
import com.belnolix.devicelib.utils.FitBleSPUtils;
import com.belnolix.devicelib.utils.LogUtils;
import com.belnolix.devicelib.utils.Utils;
import com.belnolix.devicelib.utils.TimeUtils;

import java.util.Calendar;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

public class KettleBellManager extends Manager {
    private final static String TAG = KettleBellManager.class.getSimpleName();
    /**
     * Exactly six digits and nothing else; pair checks passwords against this.
     */
    private final static String VALID_PAIR_PWD_FORMAT = "^\\d{6}$";
    private static volatile KettleBellManager kettleBellManager;
    /**
     * 固件版本兼容传输层协议的临界值：
     * <=1：系统蓝牙配对；
     */
    private final static int TRANSFER_LAYER_VERSION_NEED_SYS_BLE_PAIRED = 1;
    /**
     * 固件版本
     */
    private Integer hardwareVersion = null;
    /**
     * 是否需要系统蓝牙配对
     */
    private Boolean needSysBlePaired = null;
    /**
     * 设备与手环，最后的配对结果
     */
    private boolean isPairedSuccess = true;
    /**
     * Copy-on-write sets let listeners register or unregister while a callback loop runs, because
     * iteration works on a snapshot.
     */
    private Set<RealTimeDataListener> realTimeDataListenerSet = new CopyOnWriteArraySet<>();
    /**
     * 同步历史数据时的监听器
     */
    private CopyOnWriteArraySet<SynchHistoryDataCallBack> synchHistoryDataCallBackSet = new CopyOnWriteArraySet<>();
    /**
     * 同步状态
     */
    private int synDataStatus = -1;

    public static KettleBellManager getInstance(){
        // One manager, so listeners, sync state and the protocol type that the controller reads
        // are shared by every caller.
        if (kettleBellManager == null) {
            synchronized (KettleBellManager.class) {
                if (kettleBellManager == null) {
                    kettleBellManager = new KettleBellManager();
                }
            }
        }
        return kettleBellManager;
    }

    /**
     * This constructor is public, so a caller can build a separate instance with its own
     * dispatcher and state, apart from the one getInstance returns.
     */
    public KettleBellManager(){
        super(DispatcherFactory.newInstance(DeviceType.KettleBell));
    }

    /**
     * 移除注册的实时接口
     */
    public boolean unregisterRealTimeDataListener(RealTimeDataListener listener) {
        if (listener != null) {
            return realTimeDataListenerSet.remove(listener);
        }
        return false;
    }

    /**
     * 注册实时数据监听接口
     */
    public boolean registerRealTimeDataListener(RealTimeDataListener listener) {
        if (listener != null) {
            // Returns false for null or for a listener that is already registered, because set add
            // rejects duplicates.
            return realTimeDataListenerSet.add(listener);
        }
        return false;
    }


    /**
     * 移除注册的历史同步接口
     */
    public boolean unregisterSynchHistoryDataCallBack(SynchHistoryDataCallBack callBack) {
        if (callBack != null)
            return synchHistoryDataCallBackSet.remove(callBack);
        return false;
    }

    /**
     * 注册历史同步接口
     */
    public boolean registerSynchHistoryDataCallBack(SynchHistoryDataCallBack callBack) {
        if (callBack != null)
            return synchHistoryDataCallBackSet.add(callBack);
        return false;
    }


    /**
     * 获取固件版本
     */
    public Integer getHardwareVersion() {
        return hardwareVersion;
    }


    /**
     * @param switch_on 是否上传实时数据
     */
    private void setRTSwitch(int switch_on) {
        Array.UploadCtrlSwitch upEn = new Array.UploadCtrlSwitch();
        upEn.RtDatSetting = switch_on;
        // Sent as command 1, key 4; the last-sync reply handler passes 1 to turn real-time upload
        // on.
        pushAPPDataToAnalyzer(1, 4, upEn);
    }

    public boolean getBatteryLevel() {
        // Uses the standard Bluetooth Battery Service and Battery Level characteristic; the return
        // value is readData's result, not the level itself.
        DeviceUUID reqUuid = new DeviceUUID("0000180f-0000-1000-8000-00805f9b34fb", "00002a19-0000-1000-8000-00805f9b34fb");
        return readData(reqUuid);
    }

    public void setUTC() {
        Calendar calendar = Calendar.getInstance(Locale.getDefault());
        // The zone offset with daylight saving is added. For example, UTC+8 adds 28800 s to the
        // epoch seconds.
        int offsetTime = TimeUtils.getZoneOffset();//时间差
        long currentTime = calendar.getTimeInMillis() / 1000 + offsetTime;

        // Keeping the sent value lets the device's next last-sync reply be compared against it;
        // the same value is also persisted under lastSyncUtc.
        Array.syncUtc.lastSyncUtc = currentTime;
        FitBleSPUtils.getInstance(FitBleKit.getInstance().getContext()).addOrModify("lastSyncUtc", Array.syncUtc.lastSyncUtc);
        pushAPPDataToAnalyzer(1, 8, currentTime);
    }

    /**
     * 同步历史数据
     *
     * @return 当前同步状态，无法同步时返回-1
     */
    public int synchHistoryData() {

        int synchState = -1;
        BaseDevice baseDevice = getBaseDevice();
        // Without a device, returns -1 and sends nothing.
        if (baseDevice == null) {
            return synchState;
        }
        String mac = baseDevice.getMacAddress();
        //是否开启通道
        if (getProtocolType() == CommonProtocol.NEW_PROTOCOL && !isOpenChannel("ID_FD00_FD19")) {
            updateSysnchStatus(mac, 10);
            LogUtils.e(TAG, BleConstanst.BLE_COMMUNICATION_DATA, "  设备通道未打开，不可同步数据");
            return synchState;
        }
        // While status is 7 or 8, a repeated request only rebroadcasts that status and returns it,
        // so no second sync command is sent.
        if (synDataStatus >= 7 &&
                synDataStatus <= 8) {
            synchState = synDataStatus;
            updateSysnchStatus(mac, synchState);
            LogUtils.e(TAG, BleConstanst.BLE_COMMUNICATION_DATA, "已开始同步，或正在同步");
            //当前状态在同步中，则不可以再同步
            return synDataStatus;
        }
        //发送同步历史数据命令
        pushAPPDataToAnalyzer(4, 0, null);
        // Status stays 8 until the history reply under key 255 sets it to 9, after which a new
        // sync can start.
        synchState = 8;
        updateSysnchStatus(mac, synchState);
        return synchState;
    }

    /**
     * 是否需要系统蓝牙配对
     *
     * @return 是否需要，或者为空（为空表示固件版本还未获取）
     */
    public Boolean getNeedSysBlePaired() {
        return needSysBlePaired;
    }


    private boolean isPairedSuccess() {
        return isPairedSuccess;
    }

    private void setPairedSuccess(boolean isPairedSuccess) {
        this.isPairedSuccess = isPairedSuccess;
    }

    public void confirmPassword() {
        int value = 0;
        // Marks pairing as successful locally, then sends 0 under command 1, key 17.
        isPairedSuccess = true;
        //回复上位机输入配对密码
        LogUtils.i(TAG, BleConstanst.BLE_FLOW_KEY_CONNECT, "发送配对成功");
        pushAPPDataToAnalyzer(1, 17, value);
    }

    /**
     * @return 已发起配对时为 true
     */
    public boolean pair(String password) {
        // A null version returns false. Old firmware enters pairing mode and returns true whatever
        // the password is. Newer firmware sends the password only when it is exactly six digits:
        // "123456" is sent, while "12345" returns false.
        if (needSysBlePaired != null) {
            if (needSysBlePaired) {
                setEnterPairMode();
            } else {
                //判断密码合法性
                if (!TextUtils.isEmpty(password) && password.matches(VALID_PAIR_PWD_FORMAT)) {
                    sendPairPassword(password);
                } else {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * 进入配对模式
     */
    private void setEnterPairMode() {
        Array.UploadCtrlSwitch upEn = new Array.UploadCtrlSwitch();
        upEn.PairSetting = 0;
        pushAPPDataToAnalyzer(1, 16, upEn);
    }


    /**
     * 下发密码给设备
     */
    private void sendPairPassword(String password) {
        // Any caller other than pair must pass these checks, or a RuntimeException is thrown;
        // spaces are removed before the length check and before sending.
        if (password == null || password.replace(" ", "").length() < 6 || !Utils.isNumeric(password)) {
            throw new RuntimeException("Password format is invalid.");
        }
        isPairedSuccess = false;
        LogUtils.i(TAG, BleConstanst.BLE_FLOW_KEY_CONNECT, "发送配对码给设备");
        pushAPPDataToAnalyzer(1, 18, password.replace(" ", ""));
    }

    /**
     * 更新设备的实时数据，电量
     */
    private void updateRealTimeDataBatteryLevel(String macAddress, final int dump_energy) {
        for (RealTimeDataListener listener : realTimeDataListenerSet) {
            if (listener != null) {
                listener.onGotBatteryLevel(macAddress, dump_energy);
            }
        }
    }


    /**
     * 更新并通知当前的同步状态
     */
    private void updateSysnchStatus(String macAddress, final int status) {
        // The status is stored before callbacks run, so a callback that calls synchHistoryData
        // sees the new value.
        synDataStatus = status;
        for (SynchHistoryDataCallBack callBack : synchHistoryDataCallBackSet) {
            callBack.onSynchStateChange(macAddress, status);
        }
    }

    /**
     * 历史数据分发
     */
    private void onAllHistoryDataCallBack(String macAddress, HistoryDataEntity historyDataEntity) {
        for (SynchHistoryDataCallBack callBack : synchHistoryDataCallBackSet) {
            callBack.onSynchAllHistoryData(macAddress, historyDataEntity);
        }
    }

    @Override
    public void onConnectStateChange(String macAddress, int status) {

    }

    @Override
    public void onOpenSuccessChannel(String macAddress) {

    }

    @Override
    public void onDeviceData(byte[] bytes, UUID uuid, String macAddress) {

    }

    @Override
    public void onAnalyzedData(String macAddress, int cmdid, int key, Object object) {
        switch (cmdid) {
            case -1:
                //解析接收的  外设上传的  特征值类型数据
                onParseReceiveUniversalDataHandle(macAddress, cmdid, key, object);
                break;
            case 1:
                onParseRecieveRtDataHandle(cmdid, key, object);
                break;
            case 3:
                onParseRecieveGetRtDataHandle(cmdid, key, object);
                break;
            case 4:
                //非实时数据 - 同步历史数据
                onParseRecieveNrtDataHandle(macAddress, cmdid, key, object);
                break;

            case 5:
                //获取固件版本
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
     * realtimeData接收的  外设上传的  特征值类型数据
     */
    private void onParseReceiveUniversalDataHandle(String macAddress, int cmdid, int key, Object object) {
        switch (key) {
            case 1:
                // Only an Integer under key 1 is forwarded to listeners as the battery percentage;
                // other keys are ignored.
                if (object instanceof Integer) {
                    //*	剩余电量(1%)
                    //更新设备的实时数据，电量
                    updateRealTimeDataBatteryLevel(macAddress, (int) object);
                }

            default:
                break;
        }
    }

    /**
     * 获取设备配置类信息
     */
    private void onParseRecieveGetRtDataHandle(int cmdid, int key, Object object) {
        switch (key) {
            case 1:
                LogUtils.i(TAG, BleConstanst.SDK_AIP_DATA, "手环上传支持类型==" + object.toString());
                break;
            case 2:
                // The key 2 payload must be a Long; any other type fails with a
                // ClassCastException.
                long last_sync_utc = (Long) object;
                LogUtils.i(TAG, BleConstanst.SDK_AIP_DATA, "手环上传上次同步UTC =="+ last_sync_utc);
                LogUtils.e(TAG, BleConstanst.BLE_FLOW_KEY_CONNECT, "可以往设备下发数据，，，上次同步UTC=="+ last_sync_utc);

                // The order matters: setUTC overwrites lastSyncUtc, so the flag is read first. It is
                // true when the device's value differs from the time this app last sent.
                boolean isNeedSetParam = Array.syncUtc.lastSyncUtc != last_sync_utc;
                // Runs in order: turn real-time upload on, send the clock, then tell the base
                // class that writes may start, passing whether the device's last sync time
                // differed.
                setRTSwitch(1);
                setUTC();
                onEnableWriteToDevice(getDeviceAddress(), isNeedSetParam);
                break;

            default:
                break;
        }
    }

    private void onParseRecieveRtDataHandle(int cmdid, int key, Object object) {
        // No key is handled, so command 1 data is dropped.
        switch (key) {

            default:
                break;
        }
    }

    private void onParseRecieveNrtDataHandle(String macAddress, int cmdid, int key, Object object) {
        switch (key) {
            case 255:
                // Any other payload type is ignored without changing the sync status, so the
                // status stays at 8.
                if (!(object instanceof NrtDataTypeModel)) {
                    return;
                }
                //正确的数据，处理同步数据更新
                NrtDataTypeModel nrtDataTypeModel = (NrtDataTypeModel) object;
                LogUtils.i(TAG, BleConstanst.SDK_AIP_DATA, "解析好的历史数据  " + nrtDataTypeModel.toString());
                // Status 9 is broadcast before the history data, so callbacks learn that sync has
                // finished before they receive the entity.
                updateSysnchStatus(macAddress,9);
                /**
                 * 所有数据同步完成通知上位机
                 */
                onAllHistoryDataCallBack(macAddress,new HistoryDataEntity(nrtDataTypeModel.getListSportTypeCntData()));
                break;
        }
    }
}
