/*
 * Singleton manager for a boxing device. It turns app calls into commands pushed by cmdid and key,
 * and routes analyzed device data back to registered listeners. The version upload (cmdid 0x05)
 * decides whether pairing uses system Bluetooth pairing or a six-digit password, and pair()
 * refuses to act until that upload has arrived. The reply carrying the device's last sync UTC
 * starts the write phase: real-time upload is enabled, UTC is sent, and writing is enabled.
 * History sync is tracked in synDataStatus with codes 8 (syncing), 9 (done) and 10 (channel
 * closed).
 */
package com.belnolix.devicelib.boxing.api;

import android.text.TextUtils;
import android.util.Log;

import com.belnolix.devicelib.FitBleKit;
import com.belnolix.devicelib.base.api.Manager;
import com.belnolix.devicelib.base.control.entity.DeviceUUID;
import com.belnolix.devicelib.base.dispatcher.DispatcherFactory;
import com.belnolix.devicelib.base.entity.BaseDevice;
import com.belnolix.devicelib.base.entity.DeviceType;
import com.belnolix.devicelib.base.protocol.entity.Array;
import com.belnolix.devicelib.boxing.api.interfaces.RealTimeDataListener;
import com.belnolix.devicelib.boxing.api.interfaces.SynchHistoryDataCallBack;
import com.belnolix.devicelib.boxing.protocol.entity.FistInfoBase;
import com.belnolix.devicelib.boxing.protocol.entity.RealTimeFistInfo;
import com.belnolix.devicelib.utils.BleConstanst;
import com.belnolix.devicelib.utils.FitBleSPUtils;
import com.belnolix.devicelib.utils.LogUtils;
import com.belnolix.devicelib.utils.Utils;
import com.belnolix.devicelib.utils.TimeUtils;

import java.util.Calendar;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

public class BoxingManager extends Manager {
    private static final String TAG = BoxingManager.class.getSimpleName();
    /**
     * The whole string must be exactly six digits: "012345" passes, while "12345" and "12 345"
     * fail.
     */
    private static final String VALID_PAIR_PWD_FORMAT = "^\\d{6}$";
    /**
     * A transfer-layer version at or below this value means system Bluetooth pairing; for example,
     * version 1 gives true and version 2 gives false.
     */
    private static final int TRANSFER_LAYER_VERSION_NEED_SYS_BLE_PAIRED = 1;

    // 协议版本号
    private Integer protocolVersion = null;
    // 是否需要系统蓝牙配对
    private Boolean needSysBlePaired = null;
    /**
     * Set false when a password is sent and true again by confirmPassword.
     */
    private boolean isPairedSuccess = true;
    // 同步历史数据状态
    private int synDataStatus = -1;

    /**
     * The set ignores a duplicate listener; in that case register returns false.
     */
    private Set<RealTimeDataListener> realTimeDataListenerSet = new CopyOnWriteArraySet<>();
    /**
     * Copy-on-write iteration works on a snapshot, so a callback may register or unregister
     * listeners during notification without breaking the loop.
     */
    private Set<SynchHistoryDataCallBack> synchHistoryDataCallBackSet = new CopyOnWriteArraySet<>();

    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed instance
     * to other threads.
     */
    private static volatile BoxingManager boxingManager;

    public static BoxingManager getInstance() {
        // One manager, so listeners and the protocol type that the controller reads are shared.
        if (boxingManager == null) {
            synchronized (BoxingManager.class) {
                // The second check inside the lock stops two threads that both saw null from
                // creating two instances.
                if (boxingManager == null) {
                    boxingManager = new BoxingManager();
                }
            }
        }
        return boxingManager;
    }

    /**
     * The constructor is public, so creating an instance directly gives an object with its own
     * listeners, separate from the singleton.
     */
    public BoxingManager() {
        super(DispatcherFactory.newInstance(DeviceType.Boxing));
    }

    /**
     * 取消注册 实时数据 监听回调
     *
     * @param realTimeDataListener 实时数据 回调
     * @return 取消注册结果
     */
    public boolean unregisterRealTimeDataListener(RealTimeDataListener realTimeDataListener) {
        if (realTimeDataListener != null) {
            // Returns false when the listener was never registered, as well as for null.
            return realTimeDataListenerSet.remove(realTimeDataListener);
        } else {
            return false;
        }
    }

    /**
     * 注册 实时数据 监听回调
     *
     * @param realTimeDataListener 实时数据 回调
     * @return 注册结果
     */
    public boolean registerRealTimeDataListener(RealTimeDataListener realTimeDataListener) {
        if (realTimeDataListener != null) {
            return realTimeDataListenerSet.add(realTimeDataListener);
        } else {
            return false;
        }
    }

    /**
     * 取消注册
     *
     * @param synchHistoryDataCallBack 同步历史数据回调
     * @return 取消注册是否成功
     */
    public boolean unregisterSynchHistoryDataCallBack(SynchHistoryDataCallBack synchHistoryDataCallBack) {
        if (synchHistoryDataCallBack != null) {
            return synchHistoryDataCallBackSet.remove(synchHistoryDataCallBack);
        } else {
            return false;
        }
    }

    /**
     * 注册同步历史数据监听
     *
     * @param synchHistoryDataCallBack 同步历史数据回调
     * @return 是否注册成功
     */
    public boolean registerSynchHistoryDataCallBack(SynchHistoryDataCallBack synchHistoryDataCallBack) {
        if (synchHistoryDataCallBack != null) {
            return synchHistoryDataCallBackSet.add(synchHistoryDataCallBack);
        } else {
            return false;
        }
    }

    /**
     * 获取协议版本号
     *
     * @return 协议版本号
     */
    public Integer getProtocolVersion() {
        return protocolVersion;
    }

    /**
     * 设置实时数据上传开关
     */
    private void setRTSwitch(int switch_on) {
        // Builds a fresh switch object and sets only RtDatSetting, then sends it as cmdid 0x01 key
        // 0x04.
        Array.UploadCtrlSwitch uploadCtrlSwitch = new Array.UploadCtrlSwitch();
        uploadCtrlSwitch.RtDatSetting = switch_on;
        pushAPPDataToAnalyzer(0x01, 0x04, uploadCtrlSwitch);
    }

    /**
     * 获取电量
     *
     * @return true 请求成功, false 请求失败
     */
    public boolean getBatteryLevel() {
        // These are the standard GATT Battery Service and Battery Level characteristic UUIDs; the
        // return value is whatever readData reports.
        DeviceUUID deviceUUID = new DeviceUUID("0000180f-0000-1000-8000-00805f9b34fb", "00002a19-0000-1000-8000-00805f9b34fb");
        return readData(deviceUUID);
    }

    /**
     * 下发utc时间
     */
    public void setUTC() {
        Calendar calendar = Calendar.getInstance(Locale.getDefault());
        // The offset includes daylight saving. Example: UTC+8 gives an offset of 28800 s added to
        // the epoch seconds.
        int utcOffset = TimeUtils.getZoneOffset();
        // Epoch seconds plus the zone offset give local wall-clock seconds; for example, epoch
        // 1,000,000,000 at UTC+8 becomes 1,000,028,800.
        long utc = (calendar.getTimeInMillis() / 1000) + utcOffset;
        // The value is stored in the shared static and persisted under "lastSyncUtc" before
        // sending, so the next comparison with the device's last sync time uses it.
        Array.syncUtc.lastSyncUtc = (utc);
        FitBleSPUtils.getInstance(FitBleKit.getInstance().getContext()).addOrModify("lastSyncUtc", Array.syncUtc.lastSyncUtc);
        pushAPPDataToAnalyzer(0x01, 0x08, utc);
    }

    /**
     * 获取蓝牙是否配对状态
     *
     * @return true 需要系统蓝牙配对, false 需要设备蓝牙配对, null 未知(初始化状态)
     */
    public Boolean getNeedSysBlePaired() {
        return needSysBlePaired;
    }

    private boolean isPairedSuccess() {
        return isPairedSuccess;
    }

    private void setPairedSuccess(boolean pairedSuccess) {
        isPairedSuccess = pairedSuccess;
    }

    //非有效配对流程，app回馈一下信息
    public void confirmPassword() {
        // Pairing is marked done locally before the confirmation (type 0) goes out as cmdid 0x01
        // key 0x11.
        isPairedSuccess = true;
        Integer pwdType = 0;
        LogUtils.i(TAG, BleConstanst.BLE_FLOW_KEY_CONNECT, "发送配对成功");
        pushAPPDataToAnalyzer(0x01, 0x11, pwdType);
    }

    /**
     * 配对
     *
     * @param pairPwd 此处为有效配对流程的六位数字密码, 设备需要系统蓝牙配对时传空即可
     * @return true 配对请求发送成功, false 配对请求发送失败
     */
    public boolean pair(String pairPwd) {
        // needSysBlePaired stays null until the version upload arrives, so pair() returns false
        // before then, whatever the password.
        if (needSysBlePaired != null) {
            if (needSysBlePaired) {
                // In system-pairing mode the password is ignored, and the device is told to enter
                // pair mode instead.
                setEnterPairMode();
            } else {
                // Checking the format here means pair() never reaches the exception path in
                // sendPairPassword.
                if (TextUtils.isEmpty(pairPwd) || !pairPwd.matches(VALID_PAIR_PWD_FORMAT)) {
                    return false;
                }
                sendPairPassword(pairPwd);
            }
            // true only means a command was pushed, not that pairing succeeded.
            return true;
        }
        return false;
    }

    private void setEnterPairMode() {
        Array.UploadCtrlSwitch uploadCtrlSwitch = new Array.UploadCtrlSwitch();
        // PairSetting 0 is sent as cmdid 0x01 key 0x10.
        uploadCtrlSwitch.PairSetting = 0;
        pushAPPDataToAnalyzer(0x01, 0x10, uploadCtrlSwitch);
    }

    private void sendPairPassword(String password) {
        // Requires at least six characters once spaces are removed, plus Utils.isNumeric; anything
        // else throws a RuntimeException instead of returning.
        if (password != null && password.replace(" ", "").length() >= 6 && Utils.isNumeric(password)) {
            // Pairing stays pending until confirmPassword sets the flag back to true.
            isPairedSuccess = false;
            LogUtils.i(TAG, BleConstanst.BLE_FLOW_KEY_CONNECT, "发送配对码给设备");
            pushAPPDataToAnalyzer(0x01, 0x12, password.replace(" ", ""));
        } else {
            //配对码格式错误
            throw new RuntimeException("Password format is invalid.");
        }
    }

    public int synchHistoryData() {
        // -1 is returned when no device is bound or the channel is closed.
        int synchState = -1;
        BaseDevice baseDevice = getBaseDevice();
        if (baseDevice == null) {
            return synchState;
        }
        String deviceAddress = baseDevice.getMacAddress();
        // The sync command needs the ID_FD00_FD19 channel; if it is closed, listeners get status
        // 10 and -1 is returned.
        boolean isOpen = this.isOpenChannel("ID_FD00_FD19");
        if (!isOpen) {
            // 10: 通道未打开
            updateSynchStatus(deviceAddress, 10);
            LogUtils.e(TAG, BleConstanst.BLE_COMMUNICATION_DATA, "  设备通道未打开，不可同步数据");
            return synchState;
        }

        // 7~8: 已开始同步或正在同步
        if (this.synDataStatus >= 7
                && this.synDataStatus <= 8) {
            updateSynchStatus(deviceAddress, this.synDataStatus);
            LogUtils.e(TAG, BleConstanst.BLE_COMMUNICATION_DATA,"已开始同步，或正在同步");
            return this.synDataStatus;
        }
        // Requests history with cmdid 0x04 key 0x00 and no payload, then reports 8 until the
        // complete packet arrives.
        pushAPPDataToAnalyzer(0x04, 0x00, null);
        updateSynchStatus(deviceAddress, 8);
        synchState = 8;
        return synchState;
    }

    protected void updateRealTimeDataBatteryLevel(String deviceAddress, int batteryLevel) {
        for (RealTimeDataListener realTimeDataListener : realTimeDataListenerSet) {
            if (realTimeDataListener != null) {
                realTimeDataListener.onGotBatteryLevel(deviceAddress, batteryLevel);
            }
        }
    }

    protected void updateRealTimeFistInfo(String deviceAddress, RealTimeFistInfo realTimeFistInfo) {
        for (RealTimeDataListener realTimeDataListener : realTimeDataListenerSet) {
            if (realTimeDataListener != null) {
                realTimeDataListener.onRealTimeFistData(deviceAddress, realTimeFistInfo);
            }
        }
    }

    protected void updateSynchStatus(String deviceAddress, int status) {
        // The status is saved before notifying, so a listener that calls synchHistoryData sees the
        // new value.
        this.synDataStatus = status;
        for (SynchHistoryDataCallBack synchHistoryDataCallBack : synchHistoryDataCallBackSet) {
            synchHistoryDataCallBack.onSynchStateChange(deviceAddress, status);
        }
    }

    protected void onAllHistoryDataCallBack(String deviceAddress, List<FistInfoBase> historyData) {
        for (SynchHistoryDataCallBack synchHistoryDataCallBack : synchHistoryDataCallBackSet) {
            synchHistoryDataCallBack.onSynchAllHistoryData(deviceAddress, historyData);
        }
    }

    @Override
    public void onConnectStateChange(String mac, int status) {

    }

    @Override
    public void onOpenSuccessChannel(String macAddress) {

    }

    @Override
    public void onDeviceData(byte[] data, UUID uuid, String mac) {

    }

    @Override
    public void onAnalyzedData(String macAddress, int cmdid, int key, Object data) {
        switch (cmdid) {
            case -1://本地接口，不与设备交互
                onParseReceiveUniversalDataHandle(macAddress, cmdid, key, data);
                break;
            case 0x01://实时数据上传交互
                onParseReceiveRtDataHandle(macAddress, cmdid, key, data);
                break;
            case 0x03://设置交互
                onParseRecieveGetRtDataHandle(macAddress, cmdid, key, data);
                break;
            case 0x04://控制交互
                onParseRecieveNrtDataHandle(macAddress, cmdid, key, data);
                break;
            case 0x05://版本码交互
                // A payload that is not an Integer leaves both fields unchanged, so pair() keeps
                // returning false.
                if (data instanceof Integer) {
                    protocolVersion = ((int) data);
                    needSysBlePaired = ((int) data) <= TRANSFER_LAYER_VERSION_NEED_SYS_BLE_PAIRED;
                }
                break;
            default:
                break;
        }
    }

    private void onParseReceiveUniversalDataHandle(String macAddress, int cmdid, int key, Object object) {
        switch (key) {
            default:
                break;
            case 1://电量数据
                if (object instanceof Integer) {
                    updateRealTimeDataBatteryLevel(macAddress, (int) object);
                }
                break;
        }
    }

    private void onParseRecieveGetRtDataHandle(String macAddress, int cmdid, int key, Object object) {
        switch (key) {
            case 0x01://获取支持类型
                // Assumes a non-null payload, since toString is called on it.
                LogUtils.i(TAG, BleConstanst.SDK_AIP_DATA,"手环上传支持类型==" + object.toString());
                break;
            case 0x02:
                // The payload for this key must be a Long for this cast to succeed.
                long last_sync_utc = (long) object;
                LogUtils.i(TAG, BleConstanst.SDK_AIP_DATA, "手环上传上次同步UTC ==" + last_sync_utc);
                LogUtils.e(TAG, BleConstanst.BLE_FLOW_KEY_CONNECT,"可以往设备下发数据，上次同步UTC==" + last_sync_utc);
                // setUTC overwrites lastSyncUtc, so the time this app last sent is compared with
                // the device's first.
                boolean isNeedSetParam = Array.syncUtc.lastSyncUtc != last_sync_utc;
                // The order is: enable real-time upload, send UTC, then enable writes, passing
                // along whether the device's last sync time differed from the one this app last
                // sent.
                setRTSwitch(1);
                setUTC();
                onEnableWriteToDevice(getDeviceAddress(), isNeedSetParam);
            // Key 0x02 falls through to here, which does nothing more.
            default:
                break;
        }
    }


    private void onParseReceiveRtDataHandle(String macAddress, int cmdid, int key, Object object) {
        switch (key) {
            case 0x03://拳击数据 实时数据
                // A payload of another type is dropped without notifying listeners.
                if (!(object instanceof RealTimeFistInfo)) {
                    return;
                }
                Log.i(TAG, "onParseReceiveRtDataHandle " + "mac:" + macAddress + " cmdid:" + cmdid + " key:" + key + " 拳击数据:" + object);
                updateRealTimeFistInfo(macAddress, (RealTimeFistInfo) object);
                break;
        }
    }

    private void onParseRecieveNrtDataHandle(String macAddress, int cmdid, int key, Object object) {
        switch (key) {
            case 0xFF://完整包
                Log.i(TAG, "onParseRecieveNrtDataHandle 解析好的历史数据:" + object);
                // A non-list payload is dropped without any status change, so the status stays at
                // 8 and further sync calls keep returning 8.
                if (!(object instanceof List)) {
                    return;
                }
                // 9: 同步成功
                updateSynchStatus(macAddress, 9);
                // The element types are not checked; status 9 has already been reported before the
                // list is delivered to callbacks.
                List<FistInfoBase> historyList = (List<FistInfoBase>) object;
                this.onAllHistoryDataCallBack(macAddress, historyList);
                break;
        }
    }
}
