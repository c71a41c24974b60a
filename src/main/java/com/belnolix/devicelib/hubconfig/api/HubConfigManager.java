/*
 * Drives a hub's Wi-Fi setup over a BLE link as one process-wide singleton. Each outgoing command
 * first checks that the fixed channel is open, and some also check that the last reported Wi-Fi
 * status is Idle. It then wraps its arguments in a protocol entity, validates it and hands it to
 * pushAPPDataToAnalyzer with a command group and key. Replies come back through onAnalyzedData,
 * which routes by cmdid to parse handlers that fan each value out to every registered
 * RealTimeDataListener. The protocol version reply (cmdid 5) must arrive before pair() does
 * anything, and Wi-Fi status replies (hub key 10) must arrive before any set or scan command is
 * accepted.
 */
package com.belnolix.devicelib.hubconfig.api;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.belnolix.devicelib.FitBleKit;
import com.belnolix.devicelib.base.api.Manager;
import com.belnolix.devicelib.base.control.entity.DeviceUUID;
import com.belnolix.devicelib.base.dispatcher.Dispatcher;
import com.belnolix.devicelib.base.dispatcher.DispatcherFactory;
import com.belnolix.devicelib.base.entity.DeviceType;
import com.belnolix.devicelib.base.protocol.entity.Array;
import com.belnolix.devicelib.base.protocol.entity.NrtDataTypeModel;
import com.belnolix.devicelib.base.protocol.entity.hubconfig.GetOrSetHubPwd;
import com.belnolix.devicelib.base.protocol.entity.hubconfig.GetOrSetHubRemarks;
import com.belnolix.devicelib.base.protocol.entity.hubconfig.GetOrSetInternalOrExternalNetMode;
import com.belnolix.devicelib.base.protocol.entity.hubconfig.GetOrSetWifiSocketInfo;
import com.belnolix.devicelib.base.protocol.entity.hubconfig.GetOrSetWifiStaInfo;
import com.belnolix.devicelib.base.protocol.entity.hubconfig.GetOrSetWifiWorkingMode;
import com.belnolix.devicelib.base.protocol.entity.hubconfig.HubIpInfo;
import com.belnolix.devicelib.base.protocol.entity.hubconfig.InternalOrExternalNetMode;
import com.belnolix.devicelib.base.protocol.entity.hubconfig.LoginStatus;
import com.belnolix.devicelib.base.protocol.entity.hubconfig.ScannedWifiInfo;
import com.belnolix.devicelib.base.protocol.entity.hubconfig.WifiSocketInfo;
import com.belnolix.devicelib.base.protocol.entity.hubconfig.WifiStaInfo;
import com.belnolix.devicelib.base.protocol.entity.hubconfig.WifiStatus;
import com.belnolix.devicelib.base.protocol.entity.hubconfig.WifiWorkingMode;
import com.belnolix.devicelib.hubconfig.api.interfaces.RealTimeDataListener;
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

/**
 * All traffic goes through the Manager base class, built around a dispatcher made for
 * DeviceType.HubConfig.
 */
public class HubConfigManager extends Manager {

    private static final String TAG = HubConfigManager.class.getSimpleName();
    private static final String KEY_MAC = "mac";

    /**
     * volatile makes sure another thread sees a fully built instance once the double-checked read
     * in getInstance finds it non-null.
     */
    private static volatile HubConfigManager hubConfigManager;

    /**
     * Double-checked locking: the dispatcher is created only inside the lock on the first call, so
     * only one dispatcher and one manager are ever built.
     */
    public static HubConfigManager getInstance() {
        if (hubConfigManager == null) {
            synchronized (HubConfigManager.class) {
                if (hubConfigManager == null) {
                    Dispatcher dispatcher = DispatcherFactory.newInstance(DeviceType.HubConfig);
                    hubConfigManager = new HubConfigManager(dispatcher);
                }
            }
        }
        return hubConfigManager;
    }

    private HubConfigManager(Dispatcher dispatcher) {
        super(dispatcher);

        setDisconnectAfterOpenChannelFailed(false);
    }

    /**
     * Only protocol type 1 checks the channel; any other protocol type reports closed.
     * isOpenChannel(), used by the command methods, checks the same channel id without looking at
     * the protocol type.
     */
    @Override
    public boolean isChannelOpened() {
        String uuidStr;
        switch (getProtocolType()) {
            case 1:
                uuidStr = "ID_FD00_FD19";
                return isOpenChannel(uuidStr);
            default:
                return false;
        }
    }

    /**
     * Stays null until a cmdid 5 reply carries an Integer, and getProtocolVersion returns this
     * value.
     */
    private Integer hardwareVersion = null;
    /**
     * Stays null until the same cmdid 5 reply. While it is null, pair() returns false.
     */
    private Boolean needSysBlePaired = null;
    /**
     * Matches exactly six ASCII digits, for example "012345". "12345" and "12a456" fail.
     */
    private static final String VALID_PAIR_PWD_FORMAT = "^\\d{6}$";
    /**
     * Versions at or below this value need system-level pairing. Version 1 gives true, and version
     * 2 gives false.
     */
    private static final int TRANSFER_LAYER_VERSION_NEED_SYS_BLE_PAIRED = 1;

    private int synDataStatus = -1;
    /**
     * Last status from a hub key 10 reply. While it is null, isDevIdle and isConfigSuccess are
     * both false, so every idle-gated set is refused.
     */
    private WifiStatus wifiStatus;


    /*RealTimeDataListener*/
    private Set<RealTimeDataListener> realTimeDataListenerSet = new CopyOnWriteArraySet<>();

    /**
     * Returns false for null and for a listener that is already registered, since the set keeps no
     * duplicates.
     */
    public synchronized boolean registerRealTimeDataListner(RealTimeDataListener dataListener){
        if(dataListener != null){
            return realTimeDataListenerSet.add(dataListener);
        }
        return false;
    }

    /**
     * Returns false for null and for a listener that was never registered.
     */
    public synchronized boolean unregisterRealTimeDataListner(RealTimeDataListener dataListener) {
        if(dataListener != null){
            return realTimeDataListenerSet.remove(dataListener);
        }
        return false;
    }


    /**
     * 获取开启通道状态
     *
     * @return
     */
    public boolean isOpenChannel() {
        // Every command method below gates on this check, so while the channel is closed they all
        // return false without sending anything.
        String uuidStr = "ID_FD00_FD19";
        return isOpenChannel(uuidStr);
    }

    /**
     * 获取类型协议版本
     *
     * @return null类型说明还没有获取到协议版本
     */
    public Integer getProtocolVersion() {
        return hardwareVersion;
    }

    /**
     * 开启获取电池电量
     *
     * @return 是否进行电量读取
     */
    public boolean getBatteryLevel() {
        // Reads the standard Battery Service / Battery Level characteristic. The value reaches
        // listeners only if it comes back as universal data key 1 holding an Integer.
        return readData(new DeviceUUID("0000180f-0000-1000-8000-00805f9b34fb", "00002a19-0000-1000-8000-00805f9b34fb"));
    }

    /**
     * 开启获取硬件版本号
     * <p>
     * 返回数据通过{@link RealTimeDataListener}回调
     *
     * @return 是否进行硬件版本读取
     */
    public boolean getHardwareVersion() {
        // Reads the Hardware Revision String from the standard Device Information service.
        // Universal data key 2 passes it to listeners as a string.
        return readData(new DeviceUUID("0000180a-0000-1000-8000-00805f9b34fb", "00002a27-0000-1000-8000-00805f9b34fb"));
    }

    /**
     * 开启获取固件版本号
     * <p>
     * 返回数据通过{@link RealTimeDataListener}回调
     *
     * @return 是否进行固件版本读取
     */
    public boolean getFirmwareVersion() {
        // Reads the Firmware Revision String from the Device Information service. Universal data
        // key 3 carries it.
        return readData(new DeviceUUID("0000180a-0000-1000-8000-00805f9b34fb", "00002a26-0000-1000-8000-00805f9b34fb"));
    }

    /**
     * 开启获取软件版本号
     * <p>
     * 返回数据通过{@link RealTimeDataListener}回调
     *
     * @return 是否进行软件版本读取
     */
    public boolean getSoftwareVersion() {
        // Reads the Software Revision String from the Device Information service. Universal data
        // key 4 carries it.
        return readData(new DeviceUUID("0000180a-0000-1000-8000-00805f9b34fb", "00002a28-0000-1000-8000-00805f9b34fb"));
    }


    /**
     * 同步UTC时间
     *
     * @return 是否进行同步UTC时间
     */
    public boolean setUTC() {
        // Sends local time as seconds since the epoch, shifted by the zone offset in seconds, which
        // includes daylight saving. For example, at UTC+8 the offset is +28800 s.
        if (!isOpenChannel()) {
            return false;
        }

        // getTimeInMillis is milliseconds since the epoch whatever the locale. Only the added
        // offset makes the value local.
        Calendar calendar = Calendar.getInstance(Locale.getDefault());
        int zoneOffset = TimeUtils.getZoneOffset();
        // Integer division drops the milliseconds. For example, 1700000000123 ms becomes
        // 1700000000 s before the offset is added.
        long syncUTC = (calendar.getTimeInMillis() / 1000) + zoneOffset;

        // Kept in memory and also saved under "lastSyncUtc". The in-memory value is what the
        // device's last sync time is later compared against.
        Array.syncUtc.lastSyncUtc = syncUTC;
        FitBleSPUtils.getInstance(FitBleKit.getInstance().getContext()).addOrModify("lastSyncUtc", Array.syncUtc.lastSyncUtc);

        // Group 1, key 8 carries the time sync to the device.
        pushAPPDataToAnalyzer(1, 8, syncUTC);
        return true;
    }

    /**
     * 获取设备是否有系统级别配对请求
     *
     * @return true 有系统级别配对请求，{@link #pair(String)}pairPwd参数无效。 false 无系统级别配对请求，需要pairPwd字段，6位字符串密码
     */
    public Boolean getNeedSysBlePaired() {
        return needSysBlePaired;
    }

    /**
     * Marks pairing as successful, then sends 0 under group 1, key 17. It returns false only when
     * the channel is closed.
     */
    public boolean confirmPassword(){
        if (!isOpenChannel()) {
            return false;
        }
        isPairedSuccess = true;

        Integer pairPwdCorrect = 0;

        LogUtils.i(TAG, BleConstanst.BLE_FLOW_KEY_CONNECT, "发送配对成功");
        pushAPPDataToAnalyzer(1, 17, pairPwdCorrect);

        return true;
    }

    /**
     * 根据配对策略，进行不同的配对操作。
     *
     * @param pairPwd 配对字符串密码（严格为6位数字）
     * @return true 表示可以进行配对
     */
    public boolean pair(String pairPwd) {
        // Chooses between the two pairing modes using the cached needSysBlePaired flag.
        boolean result = false;
        if (!isOpenChannel()) {
            return result;
        }

        // Null means the protocol version has not arrived yet. The method then returns false and
        // sends nothing, so the caller has to retry later.
        if (getNeedSysBlePaired() != null) {
            if (getNeedSysBlePaired()) {
                // System pairing: pairPwd is ignored, and only the enter-pair-mode switch is sent.
                setEnterPairMode();
            } else {
                // Rejects the password before sendPairPassword runs, so a bad value returns false
                // here and never reaches the throwing check there.
                if (TextUtils.isEmpty(pairPwd) || !pairPwd.matches(VALID_PAIR_PWD_FORMAT)) {
                    // 异常配对码
                    return result;
                }
                sendPairPassword(pairPwd);
            }
            // True means a pairing command was sent, not that pairing succeeded.
            result = true;
        }
        return result;
    }


    /**********Hub Start**********/


    /**
     * 判断Hub Pwd字符串是否有效
     * @param hubPwd
     * @return
     */
    public static boolean isValidHubPwd(String hubPwd) {
        return LoginStatus.isValidHubPwd(hubPwd);
    }

    /**
     * 判断Hub remarks字符串是否有效
     * @param hubRemarks
     * @return
     */
    public static boolean isValidHubRemarks(String hubRemarks) {
        return GetOrSetHubRemarks.isValidHubRemarks(hubRemarks);
    }

    /**
     * 判断HubWifiConfig Status是否是Config Success
     * @return
     */
    public boolean isConfigSuccess() {
        // False until a status reply has arrived. After that it follows whatever status came last.
        return null != wifiStatus && WifiStatus.WifiConfigStatus.ConfigureSuccess == wifiStatus.getWifiConfigStatus();
    }

    /**
     * 判断HubWifiConfig Status 是否是 Idle
     * @return
     */
    public boolean isDevIdle() {
        return null != wifiStatus && WifiStatus.WifiConfigStatus.Idle == wifiStatus.getWifiConfigStatus();
    }

    /**
     * loginToHub
     * @param hubPwd Hub Pwd
     * @return 结果
     */
    public boolean loginToHub(String hubPwd) {
        // The password is validated locally, then sent as-is under group 7, key 1. The login
        // result comes back as hub key 1.
        if (!isOpenChannel() || !isValidHubPwd(hubPwd)) {
            return false;
        }
        pushAPPDataToAnalyzer(7,
                1,
                hubPwd);
        return true;
    }

    /**
     * get or set HubPwd
     * @param getOrSet 注意是否是Get动作，这里是getOrSet
     * @param needPwd 是否需要密码
     * @param hubPwd Hub Pwd
     * @return 结果
     */
    public boolean getOrSetHubPwd(boolean getOrSet, boolean needPwd, String hubPwd) {
        if (!isOpenChannel()) {
            return false;
        }
        // An invalid combination returns false without sending. The same build-validate-push
        // pattern repeats in the other get/set methods below.
        GetOrSetHubPwd getOrSetHubPwd = new GetOrSetHubPwd(getOrSet, needPwd, hubPwd);
        if (!GetOrSetHubPwd.isValid(getOrSetHubPwd)) {
            return false;
        }
        pushAPPDataToAnalyzer(7,
                2,
                getOrSetHubPwd);
        return true;
    }

    /**
     * get or set wifiWorkingMode
     * @param getOrSet 注意是否是Get动作，这里是getOrSet
     * @param wifiWorkingMode
     * @return 结果
     */
    public boolean getOrSetWifiWorkingMode(boolean getOrSet, WifiWorkingMode wifiWorkingMode) {
        // Set时只能在Idle状态下进行
        if (!isOpenChannel()
                || !(getOrSet || isDevIdle())) {
            return false;
        }
        // Reaching here means this is a get, or a set while the cached status is Idle. A set
        // before any status reply is refused above.
        GetOrSetWifiWorkingMode getOrSetWifiWorkingMode = new GetOrSetWifiWorkingMode(
                getOrSet,
                wifiWorkingMode);
        if (!GetOrSetWifiWorkingMode.isValid(getOrSetWifiWorkingMode)) {
            return false;
        }
        pushAPPDataToAnalyzer(7,
                3,
                getOrSetWifiWorkingMode);

        return true;
    }

    /**
     * Hub 根据 getOrSet HubWifiStaInfo
     * @param getOrSet 注意是否是Get动作，这里是getOrSet
     * @param wifiStaInfo
     * @return 结果
     */
    public boolean getOrSetWifiStaInfo(boolean getOrSet, WifiStaInfo wifiStaInfo) {
        // Set时只能在Idle状态下进行
        if (!isOpenChannel()
                || !(getOrSet || isDevIdle())) {
            return false;
        }
        // A set always uses the direct-set operation. The boolean only chooses between reading and
        // writing.
        GetOrSetWifiStaInfo getOrSetWifiStaInfo = new GetOrSetWifiStaInfo(
                getOrSet ? GetOrSetWifiStaInfo.Operation.GetWifiStaInfo : GetOrSetWifiStaInfo.Operation.SetWifiStaInfoDirectly,
                wifiStaInfo);
        if (!GetOrSetWifiStaInfo.isValid(getOrSetWifiStaInfo)) {
            return false;
        }
        pushAPPDataToAnalyzer(7,
                4,
                getOrSetWifiStaInfo);

        return true;
    }

    /**
     * Hub 根据 getOrSet Hub WifiSocketInfo
     * @param getOrSet 注意是否是Get动作，这里是getOrSet
     * @param socketAOrSocketB socketAOrSocketB
     * @param wifiSocketInfo
     * @return 结果
     */
    public boolean getOrSetWifiSocketInfo(boolean getOrSet, boolean socketAOrSocketB, WifiSocketInfo wifiSocketInfo) {
        // Set时只能在Idle状态下进行
        if (!isOpenChannel()
                || !(getOrSet || isDevIdle())) {
            return false;
        }
        // socketAOrSocketB picks which of the two socket slots is read or written. The reply (hub
        // key 5) carries the same flag back.
        GetOrSetWifiSocketInfo getOrSetWifiSocketInfo = new GetOrSetWifiSocketInfo(
                getOrSet,
                socketAOrSocketB,
                wifiSocketInfo);
        if (!GetOrSetWifiSocketInfo.isValid(getOrSetWifiSocketInfo)) {
            return false;
        }
        pushAPPDataToAnalyzer(7,
                5,
                getOrSetWifiSocketInfo);

        return true;
    }

    /**
     * get or set InternalOrExternalNetMode
     * @param getOrSet 注意是否是Get动作，这里是getOrSet
     * @param internalOrExternalNetMode
     * @return 结果
     */
    public boolean getOrSetInternalOrExternalNetMode(boolean getOrSet, InternalOrExternalNetMode internalOrExternalNetMode) {
        if (!isOpenChannel()) {
            return false;
        }
        // Unlike the Wi-Fi setters above, this set has no Idle check, so it is accepted in any
        // status.
        GetOrSetInternalOrExternalNetMode getOrSetInternalOrExternalNetMode = new GetOrSetInternalOrExternalNetMode(getOrSet, internalOrExternalNetMode);
        if (!GetOrSetInternalOrExternalNetMode.isValid(getOrSetInternalOrExternalNetMode)) {
            return false;
        }
        pushAPPDataToAnalyzer(7,
                6,
                getOrSetInternalOrExternalNetMode);

        return true;
    }

    /**
     * get or send HubRemarks
     * @param getOrSet 注意是否是Get动作，这里是getOrSet
     * @param hubRemarks set时必须是有效的hubRemarks {@link #isValidHubRemarks(String)}，get时随便传值
     * @return 结果
     */
    public boolean getOrSetHubRemarks(boolean getOrSet, byte[] hubRemarks) {
        if (!isOpenChannel()) {
            return false;
        }
        // Validation decides whether these bytes are acceptable. Rules for valid remarks are in
        // isValidHubRemarks.
        GetOrSetHubRemarks getOrSetHubRemarks = new GetOrSetHubRemarks(getOrSet, hubRemarks);
        if (!GetOrSetHubRemarks.isValid(getOrSetHubRemarks)) {
            return false;
        }
        pushAPPDataToAnalyzer(7,
                7,
                getOrSetHubRemarks);

        return true;
    }

    /**
     * getHubIp
     * @return 结果
     */
    public boolean getHubIp() {
        if (!isOpenChannel()) {
            return false;
        }
        // Keys 8 to 12 carry no payload, so null is pushed. The IP info comes back as hub key 8.
        pushAPPDataToAnalyzer(7,
                8,
                null);

        return true;
    }

    /**
     * startHubToScanWifi
     * @return 结果
     */
    public boolean setHubToScanWifi() {
        // 只能在Idle状态下开始扫描Wifi
        if (!isOpenChannel()
                || !isDevIdle()) {
            // Refused unless the cached status is Idle. The scanned list comes back as hub key 9.
            return false;
        }
        pushAPPDataToAnalyzer(7,
                9,
                null);

        return true;
    }

    /**
     * resetRestartHub
     * @return 结果
     */
    public boolean resetRestartHub() {
        if (!isOpenChannel()) {
            return false;
        }
        // Key 10 asks the hub to restart.
        pushAPPDataToAnalyzer(7,
                10,
                null);
        return true;
    }

    /**
     * restoreHubFactorySettings
     * @return 结果
     */
    public boolean restoreHubFactorySettings() {
        if (!isOpenChannel()) {
            return false;
        }
        // Key 11 asks the hub to restore factory settings.
        pushAPPDataToAnalyzer(7,
                11,
                null);
        return true;
    }

    /**
     * get Hub Wifi Status
     * @return 结果
     */
    public boolean getHubWifiStatus() {
        if (!isOpenChannel()) {
            return false;
        }
        // The reply (hub key 10) also refreshes the cached wifiStatus that isDevIdle reads.
        pushAPPDataToAnalyzer(7,
                12,
                null);

        return true;
    }

    /**********Hub End**********/

    /**
     * 开启\关闭 实时数据上传
     *
     * @param switch_on 1：开启；0：关闭
     * @return true，提交给底层
     */
    private boolean setRTSwitch(int switch_on) {
        // Its only caller here is the handler for get-upload data key 2, which passes 1 to turn
        // real-time upload on.
        if (!isOpenChannel()) {
            return false;
        }

        Array.UploadCtrlSwitch rTsite = new Array.UploadCtrlSwitch();
        rTsite.RtDatSetting = switch_on;

        // Group 1, key 4 carries the upload control switch.
        pushAPPDataToAnalyzer(1, 4, rTsite);

        return true;
    }

    /***********实时数据处理  Start***********/
    private void updateRealTimeDataBatteryLevel(int batteryLevel){
        // Listeners are called on whatever thread delivers the data. For Handler-routed messages
        // that is the main looper. A listener may register or unregister from inside a callback,
        // as the set is copy-on-write.
        for(RealTimeDataListener callback : realTimeDataListenerSet){
            if(callback != null){
                //TODO 检测是否是主线程
                callback.onGotBatteryLevel(batteryLevel);
            }
        }
    }

    private void updateRealTimeDataHardwareVersion(String hardwareVersion){
        for(RealTimeDataListener callback : realTimeDataListenerSet){
            if(callback != null){
                //TODO 检测是否是主线程
                callback.onGotHardwareVersion(hardwareVersion);
            }
        }
    }

    private void updateRealTimeDataFirmwareVersion(String firmwareVersion){
        for(RealTimeDataListener callback : realTimeDataListenerSet){
            if(callback != null){
                //TODO 检测是否是主线程
                callback.onGotFirmwareVersion(firmwareVersion);
            }
        }
    }

    private void updateRealTimeDataSoftwareVersion(String softwareVersion){
        for(RealTimeDataListener callback : realTimeDataListenerSet){
            if(callback != null){
                //TODO 检测是否是主线程
                callback.onGotSoftwareVersion(softwareVersion);
            }
        }
    }

    private void updateRealTimeDataLoginStatus(LoginStatus loginStatus) {
        for(RealTimeDataListener callback : realTimeDataListenerSet){
            if(callback != null){
                //TODO 检测是否是主线程
                callback.onGotLoginStatus(loginStatus);
            }
        }
    }

    private void updateRealTimeDataLoginPwd(boolean needPwd, String loginPwd) {
        for(RealTimeDataListener callback : realTimeDataListenerSet){
            if(callback != null){
                //TODO 检测是否是主线程
                callback.onGotLoginPwd(needPwd, loginPwd);
            }
        }
    }

    private void updateRealTimeDataWifiWorkingMode(WifiWorkingMode wifiWorkingMode) {
        for(RealTimeDataListener callback : realTimeDataListenerSet){
            if(callback != null){
                //TODO 检测是否是主线程
                callback.onGotWifiWorkingMode(wifiWorkingMode);
            }
        }
    }

    private void updateRealTimeDataWifiStaInfo(WifiStaInfo wifiStaInfo) {
        for(RealTimeDataListener callback : realTimeDataListenerSet){
            if(callback != null){
                //TODO 检测是否是主线程
                callback.onGotWifiStaInfo(wifiStaInfo);
            }
        }
    }

    /**
     * A null entity stops here, since its socket flag and info are unpacked for each listener.
     */
    private void updateRealTimeDataWifiSocketInfo(GetOrSetWifiSocketInfo getOrSetWifiSocketInfo) {
        if(getOrSetWifiSocketInfo == null){
            return;
        }
        for(RealTimeDataListener callback : realTimeDataListenerSet){
            if(callback != null){
                //TODO 检测是否是主线程
                callback.onGotWifiSocketInfo(getOrSetWifiSocketInfo.isSocketAOrSocketB(), getOrSetWifiSocketInfo.getWifiSocketInfo());
            }
        }
    }

    private void updateRealTimeDataInternalOrExternalNetMode(InternalOrExternalNetMode internalOrExternalNetMode) {
        for(RealTimeDataListener callback : realTimeDataListenerSet){
            if(callback != null){
                callback.onGotInternalOrExternalNetMode(internalOrExternalNetMode);
            }
        }
    }

    private void updateRealTimeDataHubRemarksInfo(byte[] hubRemarksInfo) {
        for(RealTimeDataListener callback : realTimeDataListenerSet){
            if(callback != null){
                callback.onGotHubRemarks(hubRemarksInfo);
            }
        }
    }


    private void updateRealTimeDataHubIpInfo(HubIpInfo hubIPInfo) {
        for(RealTimeDataListener callback : realTimeDataListenerSet){
            if(callback != null){
                //TODO 检测是否是主线程
                callback.onGotHubIpInfo(hubIPInfo);
            }
        }
    }

    /**
     * A null list is dropped. The element type is not checked, so the list is passed on as
     * received.
     */
    private void updateRealTimeDataWifiList(List<ScannedWifiInfo> wifiInfoList) {
        if (wifiInfoList == null) {
            return;
        }
        for(RealTimeDataListener callback : realTimeDataListenerSet){
            if(callback != null){
                //TODO 检测是否是主线程
                callback.onGotWifiList(wifiInfoList);
            }
        }
    }

    private void updateRealTimeDataWifiConfigStatus(WifiStatus wifiStatus) {
        // Cached before listeners run, so a listener that calls isDevIdle or isConfigSuccess
        // inside its callback already sees the new status.
        this.wifiStatus = wifiStatus;
        for(RealTimeDataListener callback : realTimeDataListenerSet){
            if(callback != null){
                //TODO 检测是否是主线程
                callback.onGotWifiStatus(wifiStatus);
            }
        }
    }
    /***********实时数据处理  End***********/

    /***********配对服务  Start***********/
    private boolean isPairedSuccess = true;

    private boolean isPairedSuccess() {
        return isPairedSuccess;
    }

    private void setPairedSuccess(boolean pairedSuccess) {
        isPairedSuccess = pairedSuccess;
    }

    /**
     * Group 1, key 16 with PairSetting 0 puts the device into system pairing mode.
     */
    private void setEnterPairMode() {
        Array.UploadCtrlSwitch rTsite = new Array.UploadCtrlSwitch();
        rTsite.PairSetting = 0;
        pushAPPDataToAnalyzer(1, 16, rTsite);
    }

    private void sendPairPassword(String password) {
        // Spaces are stripped before the length test and before sending. From pair(), only six
        // digits arrive, so this throw is not reached on that path.
        if (password == null
                || password.replace(" ", "").length() < 6
                || !Utils.isNumeric(password)) {
            throw new RuntimeException("Password format is invalid.");
        }
        // Marked unsuccessful until confirmPassword sets it back to true.
        isPairedSuccess = false;
        LogUtils.i(TAG, BleConstanst.BLE_FLOW_KEY_CONNECT, "发送配对码给设备");
        // Group 1, key 18 carries the password with spaces removed.
        pushAPPDataToAnalyzer(1, 18, password.replace(" ", ""));
    }
    /***********配对服务  End***********/

    @Override
    public void onConnectStateChange(String macAddress, int status) {

    }

    /**
     * Opening the channel triggers nothing here. Command methods check the channel state on every
     * call instead.
     */
    @Override
    public void onOpenSuccessChannel(String mac) {

    }

    @Override
    public void onDeviceData(byte[] values, UUID characterUUID, String mac) {

    }

    /**
     * Routes analyzer output by cmdid: -1 universal data, 1 real-time data, 3 get-upload data, 4
     * history data, 5 protocol version, 8 hub data. Other values are ignored.
     */
    @Override
    public void onAnalyzedData(String mac, int cmdid, int key, Object object) {
        switch (cmdid) {
            case -1:
                onParseReceiveUniversalDataHandle(mac, cmdid, key, object);
                break;
            case 1:
                onParseRecieveRtDataHandle(cmdid, key, object);
                break;
            case 3:
                onParseRecieveGetRtDataHandle(cmdid, key, object);
                break;
            case 4:
                onParseRecieveNrtDataHandle(cmdid, key, object);
                break;
            case 5:
                // Anything other than an Integer is ignored, so both cached flags stay as they
                // were.
                if (!(object instanceof Integer)) {
                    break;
                }
                hardwareVersion = (int) object;
                // For example, version 1 sets needSysBlePaired to true (system pairing), and
                // version 2 sets it to false (six-digit password).
                needSysBlePaired = ((int) object) <= TRANSFER_LAYER_VERSION_NEED_SYS_BLE_PAIRED;
                // Time is synced as soon as the version is known. The result is ignored, and a
                // closed channel makes it a no-op.
                setUTC();
                break;
            case 8:
                onParseReceiveHubDataHandle(cmdid, key, object);
                break;
            default:
                break;
        }
    }

    // 指令单线队列处理
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler(Looper.getMainLooper()) {
        // Offers a main-looper route to the same handlers. what 8 goes to hub data with arg1 as
        // the key. what -1 goes to universal data with the MAC read from the bundle.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg == null) {
                return;
            }
            switch (msg.what) {
                case 8:
                    onParseReceiveHubDataHandle(msg.what, msg.arg1, msg.obj);
                    break;
                case -1:
                    Bundle bundle = msg.getData();
                    if (bundle == null) {
                        break;
                    }
                    // A bundle without the "mac" key gives a null MAC, which is only logged.
                    String mac = bundle.getString(KEY_MAC);
                    onParseReceiveUniversalDataHandle(mac, msg.what, msg.arg1, msg.obj);
                    break;
                default:
                    break;
            }
        }
    };

    /***********dat数据实时解析（通用指令）***********/
    private void onParseReceiveUniversalDataHandle(String mac, int cmdid, int key, Object object) {
        Log.i(TAG, "onParseReceiveUniversalDataHandle mac" + mac + " cmdid:" + cmdid + " key" + key + " object:" + object);
        // String.valueOf turns a null object into the text "null", so a null version reaches
        // listeners as that string rather than as null.
        String ret = String.valueOf(object);
        switch (key) {
            case 1:
                // A non-Integer battery value is dropped without notifying anyone.
                if (object instanceof Integer) {
                    //实时解析电池电量更新
                    updateRealTimeDataBatteryLevel((int) object);
                }
                break;
            case 2:
                //实时解析硬件版本更新
                updateRealTimeDataHardwareVersion(ret);
                break;
            case 3:
                //实时解析固件版本更新
                updateRealTimeDataFirmwareVersion(ret);
                break;
            case 4:
                //实时解析软件版本更新
                updateRealTimeDataSoftwareVersion(ret);
                break;
            default:
                break;
        }

    }
    /***********获取上传指令集解析***********/
    private void onParseRecieveGetRtDataHandle(int cmdid, int key, Object object) {
        switch (key) {
            case 1:
                LogUtils.i(TAG, BleConstanst.SDK_AIP_DATA, "设备上传支持类型==" + object.toString());
                break;
            case 2:
                // The device's last sync time arrives boxed in the object and is unboxed to
                // seconds here.
                long last_sync_utc = (long) object;
                LogUtils.i(TAG, BleConstanst.SDK_AIP_DATA, "设备上传上次同步UTC ==" + last_sync_utc);

                LogUtils.e(TAG, BleConstanst.BLE_FLOW_KEY_CONNECT, "可以往设备下发数据，，，上次同步UTC==" + last_sync_utc);

                // The order matters. Real-time upload is turned on and time is synced before
                // writes are enabled. setUTC overwrites the stored sync time, so the flag that
                // compares it with the device's value is read first.
                boolean isNeedSetParam = Array.syncUtc.lastSyncUtc != last_sync_utc;
                setRTSwitch(1);// 设置为开启状态。

                setUTC();// 同步此刻手机当前系统时间


                //设备和当前手机同步完UTC，之后可以发送数据
                onEnableWriteToDevice(getDeviceAddress(), isNeedSetParam);
                break;
            default:
                break;
        }
    }

    /***********实时数据解析***********/
    private void onParseRecieveRtDataHandle(int cmdid, int key, Object object) {
        // No real-time keys are handled, so all real-time data is dropped.
        switch (key) {

            default:
                break;
        }
    }

    /***********历史数据解析***********/
    private void onParseRecieveNrtDataHandle(int cmdid, int key, Object object) {
        switch (key) {
            // Parsed history records are only logged and are not passed to listeners.
            case 255:// 解析好的历史数据
                if (!(object instanceof NrtDataTypeModel)) {
                    return;
                }
                NrtDataTypeModel nrtDataTypeModel = (NrtDataTypeModel) object;
                LogUtils.i(TAG, BleConstanst.SDK_AIP_DATA, "解析好的历史数据  " + nrtDataTypeModel.toString());

                break;

            default:
                break;
        }
    }


    /**
     * Maps hub reply keys 1 to 10 onto listener callbacks. A value of the wrong type for its key
     * is dropped without notice.
     */
    private void onParseReceiveHubDataHandle(int cmdid, int key, Object object) {
        switch (key) {
            case 1:
                if (object instanceof LoginStatus) {
                    updateRealTimeDataLoginStatus((LoginStatus)object);
                }
                break;
            case 2:
                // A String reply means a password is set, and it is passed on. An Integer reply
                // means none is needed, so a null password is passed on.
                if (object instanceof String) {
                    updateRealTimeDataLoginPwd(true, (String)object);
                } else if (object instanceof Integer) {
                    updateRealTimeDataLoginPwd(false, null);
                }
                break;
            case 3:
                if (object instanceof WifiWorkingMode) {
                    updateRealTimeDataWifiWorkingMode((WifiWorkingMode)object);
                }
                break;
            case 4:
                if (object instanceof WifiStaInfo) {
                    updateRealTimeDataWifiStaInfo((WifiStaInfo) object);
                }
                break;
            case 5:
                if (object instanceof GetOrSetWifiSocketInfo) {
                    updateRealTimeDataWifiSocketInfo((GetOrSetWifiSocketInfo)object);
                }
                break;
            case 6:
                if (object instanceof InternalOrExternalNetMode) {
                    updateRealTimeDataInternalOrExternalNetMode((InternalOrExternalNetMode) object);
                }
                break;
            case 7:
                if (object instanceof byte[]) {
                    updateRealTimeDataHubRemarksInfo((byte[])object);
                }
                break;
            case 8:
                if (object instanceof HubIpInfo) {
                    updateRealTimeDataHubIpInfo((HubIpInfo) object);
                }
                break;
            case 9:
                // Only the raw List type is checked. Element types are cast unchecked.
                if (object instanceof List) {
                    updateRealTimeDataWifiList((List<ScannedWifiInfo>) object);
                }
                break;
            case 10:
                // Also replaces the cached status that gates the set and scan commands.
                if (object instanceof WifiStatus) {
                    updateRealTimeDataWifiConfigStatus((WifiStatus) object);
                }
                break;
            default:
                break;
        }

    }
}
