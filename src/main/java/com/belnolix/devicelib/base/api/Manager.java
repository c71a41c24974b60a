/*
 * Abstract bridge between a Dispatcher and the app: the constructor makes this object the
 * dispatcher's system-Bluetooth, state-change, device-version and protocol-data callback, so
 * dispatcher events arrive here and are fanned out to listeners kept in copy-on-write sets. Device
 * operations such as connect, read, write, notify, disconnect and protocol type are passed
 * straight to the dispatcher, and their results are returned unchanged. Subclasses implement
 * onConnectStateChange and onOpenSuccessChannel, which onStateChange calls after all state
 * listeners have run. Listeners get events only after they are registered through the register
 * methods.
 */
package com.belnolix.devicelib.base.api;

import android.util.Log;

import com.belnolix.devicelib.base.api.interfaces.ManageOperation;
import com.belnolix.devicelib.base.control.entity.BleDevice;
import com.belnolix.devicelib.base.control.entity.DeviceUUID;
import com.belnolix.devicelib.base.control.interfaces.CheckSystemBleCallback;
import com.belnolix.devicelib.base.control.interfaces.DeviceStateChangeCallback;
import com.belnolix.devicelib.base.dispatcher.Dispatcher;
import com.belnolix.devicelib.base.entity.BaseDevice;
import com.belnolix.devicelib.base.entity.BaseUserInfo;
import com.belnolix.devicelib.base.protocol.CommonProtocol;
import com.belnolix.devicelib.base.protocol.interfaces.GetDeviceVersionCallback;
import com.belnolix.devicelib.base.protocol.interfaces.ProtocolDataCallback;
import com.belnolix.devicelib.base.protocol.interfaces.ProtocolOperation;

import java.util.concurrent.CopyOnWriteArraySet;
import java.util.Set;

/**
 * 管理者功能
 */
public abstract class Manager implements CheckSystemBleCallback, ManageOperation, DeviceStateChangeCallback, GetDeviceVersionCallback, ProtocolDataCallback, ProtocolOperation {

    private static final String TAG = Manager.class.getSimpleName();
    /**
     * Shared with subclasses. Most forwarding methods below call it without a null check; only
     * isCallbackInMainThread and setCallbackInMainThread guard against null.
     */
    protected Dispatcher dispatcher;

    /**
     * Wires this instance into the dispatcher before any listener can register, so events that
     * come in early go only to empty sets and the subclass hooks. A null dispatcher throws
     * NullPointerException on the first setter call.
     */
    public Manager(Dispatcher dispatcher){
        this.dispatcher = dispatcher;
        this.dispatcher.setCheckSystemBleCallback(this);
        this.dispatcher.setStateChangeCallback(this);
        this.dispatcher.setGetDeviceVersionCallback(this);
        this.dispatcher.setProtocolDataCallback(this);
    }

    /**
     * Copy-on-write sets let a listener register or unregister, from any thread or from inside a
     * callback, while events are fanned out; a second registration of the same listener is a no-op
     * that returns false.
     */
    protected Set<CheckSystemBleCallback> checkSystemBleCallbackSet = new CopyOnWriteArraySet<>();
    protected CopyOnWriteArraySet<DeviceStateChangeCallback> deviceStateSet = new CopyOnWriteArraySet<>();
    protected CopyOnWriteArraySet<GetDeviceVersionCallback> getDeviceVersionCallbackSet = new CopyOnWriteArraySet<>();

    //注册系统蓝牙状态回调
    @Override
    public synchronized boolean registerCheckSystemBleCallback(CheckSystemBleCallback checkSystemBleCallback) {
        Log.i(TAG, "registerCheckSystemBleCallback checkSystemBleCallback:" + checkSystemBleCallback + " currentThread:" + " id:" + Thread.currentThread().getId() + " name:" + Thread.currentThread().getName());
        // A null listener is rejected and the set is left untouched, so the for-each loops never
        // hold null from this path.
        if (checkSystemBleCallback != null) {
            return checkSystemBleCallbackSet.add(checkSystemBleCallback);
        }
        return false;
    }

    //取消注册系统蓝牙状态回调
    @Override
    public synchronized boolean unregisterCheckSystemBleCallback(CheckSystemBleCallback checkSystemBleCallback) {
        Log.i(TAG, "unregisterCheckSystemBleCallback checkSystemBleCallback:" + checkSystemBleCallback + " currentThread:" + " id:" + Thread.currentThread().getId() + " name:" + Thread.currentThread().getName());
        // Returns true for any non-null argument, even one that was never registered, because the
        // result of remove is discarded.
        if (checkSystemBleCallback != null) {
            checkSystemBleCallbackSet.remove(checkSystemBleCallback);
            return true;
        }
        return false;
    }

    @Override
    public synchronized boolean registerStateChangeCallback(DeviceStateChangeCallback stateChangeCallback) {
        // Returns false for null or for a listener already in the set.
        if(stateChangeCallback != null){
            return deviceStateSet.add(stateChangeCallback);
        }
        return false;
    }

    @Override
    public synchronized boolean unregistStateChangeCallback(DeviceStateChangeCallback stateChangeCallback) {
        if(stateChangeCallback != null){
            // Returns false when the listener was null or not present, so a double unregister
            // reports false the second time.
            return deviceStateSet.remove(stateChangeCallback);
        }
        return false;
    }

    /**
     * 注册获取设备版本回调
     * @param getDeviceVersionCallback
     */
    @Override
    public synchronized boolean registerGetDeviceVersionCallback(GetDeviceVersionCallback getDeviceVersionCallback) {
        // Same contract as registerStateChangeCallback: false for null or a duplicate.
        if(getDeviceVersionCallback != null){
            return getDeviceVersionCallbackSet.add(getDeviceVersionCallback);
        }
        return false;
    }

    /**
     * 取消注册获取设备版本回调
     * @param getDeviceVersionCallback
     */
    @Override
    public synchronized boolean unregisterGetDeviceVersionCallback(GetDeviceVersionCallback getDeviceVersionCallback) {
        // Returns whether the listener was actually removed.
        if(getDeviceVersionCallback != null){
            return getDeviceVersionCallbackSet.remove(getDeviceVersionCallback);
        }
        return false;
    }

    /**
     * 加载特征通道是否打开
     * @return
     */
    @Override
    public boolean isChannelOpened(){
        // The sync channel id depends on the dispatcher's current protocol type. For any type
        // other than the two known constants the method returns false without querying any
        // channel.
        String syncChannelId = null;
        switch (getProtocolType()){
            case CommonProtocol.NEW_PROTOCOL:
                syncChannelId = "ID_FD00_FD19";
                break;
            case CommonProtocol.OLD_PROTOCOL:
                syncChannelId = "ID_FC00_FC22";
                break;
            default:
                return false;
        }

        // Both the protocol-specific channel and "ID_180D_2A37" must be open. For example,
        // NEW_PROTOCOL with "ID_FD00_FD19" open but "ID_180D_2A37" closed yields false.
        return isOpenChannel(syncChannelId) && isOpenChannel("ID_180D_2A37");
    }

    /**
     * 回调是否在主线程
     * @return
     */
    @Override
    public boolean isCallbackInMainThread(){
        // With no dispatcher this reports false rather than throwing.
        if(dispatcher != null){
            return dispatcher.isCallbackInMainThread();
        }
        return false;
    }

    /**
     * 设置回调是否在主线程
     * @param callbackInMainThread
     */
    @Override
    public void setCallbackInMainThread(boolean callbackInMainThread){
        // With no dispatcher the setting is silently dropped.
        if(dispatcher != null){
            dispatcher.setCallbackInMainThread(callbackInMainThread);
        }
    }



    //系统蓝牙开关状态变化回调
    @Override
    public void onBleSwitchedBySystem(boolean switchOn) {
        Log.i(TAG, "onBleSwitchedBySystem switchOn:" + switchOn + " checkSystemBleCallbackSet:" + checkSystemBleCallbackSet + " currentThread:" + " id:" + Thread.currentThread().getId() + " name:" + Thread.currentThread().getName());
        // The copy-on-write iterator walks a snapshot, so a listener registered or removed during
        // this loop takes effect only from the next event.
        for(CheckSystemBleCallback checkSystemBleCallback : checkSystemBleCallbackSet){
            if (checkSystemBleCallback != null){
                checkSystemBleCallback.onBleSwitchedBySystem(switchOn);
            }
        }
    }

    //请求打开蓝牙回调
    @Override
    public void onRequestSwitchOnBle(String mac) {
        Log.i(TAG, "onRequestSwitchOnBle mac:" + mac + " checkSystemBleCallbackSet:" + checkSystemBleCallbackSet + " currentThread:" + " id:" + Thread.currentThread().getId() + " name:" + Thread.currentThread().getName());
        // Same snapshot fan-out as onBleSwitchedBySystem, forwarding the requesting device's mac
        // unchanged.
        for(CheckSystemBleCallback checkSystemBleCallback : checkSystemBleCallbackSet){
            if (checkSystemBleCallback != null){
                checkSystemBleCallback.onRequestSwitchOnBle(mac);
            }
        }
    }

    @Override
    public boolean connectDevice(BaseDevice baseDevice) {
        // The boolean result comes from the dispatcher as is; this class adds no connection state
        // of its own.
        return dispatcher.connectDevice(baseDevice);
    }

    @Override
    public boolean connectDevice(BaseDevice baseDevice, BaseUserInfo userInfo) {
        return dispatcher.connectDevice(baseDevice, userInfo);
    }

    /**
     * 获取设备信息
     *
     * @return
     */
    @Override
    public BaseDevice getBaseDevice() {
        return dispatcher.getBaseDevice();
    }

    /**
     * 主动读取特征值
     * @param uuid
     */
    @Override
    public boolean readData(DeviceUUID uuid){
        return dispatcher.readData(uuid);
    }

    /**
     * 打开或关闭notify或indicate服务
     *
     * @param uuid 打开服务UUID
     *
     * @param enable 是否打开 ture：打开 false：关闭
     * @return
     */
    @Override
    public int notifyByUUID(DeviceUUID uuid, boolean enable)  {
        return dispatcher.notifyByUUID(uuid, enable);
    }

    /**
     * 给算法推送数据
     * @param cmdid 算法读取方便区分指令
     * @param key 算法读取方便区分指令
     * @param object
     */
    @Override
    public void pushAPPDataToAnalyzer(int cmdid, int key, Object object) {
        dispatcher.pushAPPDataToAnalyzer(cmdid, key, object);
    }

    /**
     * 写入数据
     *
     * @param uuid     写入服务UUID
     * @param dataBytes   写入数据
     * @return
     */
    @Override
    public boolean writeData(DeviceUUID uuid, byte[] dataBytes) {
        return dispatcher.writeData(uuid, dataBytes);
    }

    /**
     * 断开连接
     * @param autoConnect
     * @return
     */
    @Override
    public boolean disconnect(boolean autoConnect) {
        return dispatcher.disconnect(autoConnect);
    }

    /**
     * 断开连接，释放BluetoothGatt对象
     * @return
     */
    @Override
    public boolean closeDevice() {
        return dispatcher.closeDevice();
    }

    /**
     * 刷新设备缓存
     * @return
     */
    @Override
    public boolean refreshDeviceCache() {
        return dispatcher.refreshDeviceCache();
    }

    /**
     * 获取设备地址
     * @return
     */
    @Override
    public String getDeviceAddress(){
        return dispatcher.getDeviceAddress();
    }

    /**
     * 设备连接状态改变回调
     * @param mac
     * @param status
     */
    public abstract void onConnectStateChange(String mac, int status);

    @Override
    public void onStateChange(String macAddress, int status) {
        // Order matters: external listeners first, then the subclass hook, then
        // onOpenSuccessChannel. A listener that throws stops the rest of the loop and both hooks.
        Log.i(TAG, "onStateChange macAddress:" + macAddress + " status:" + status + " currentThread id:" + Thread.currentThread().getId() + " deviceStateSet:" + deviceStateSet);
        for(DeviceStateChangeCallback callback : deviceStateSet){
            // Unlike the Bluetooth loops there is no null check here; registration already rejects
            // null.
            callback.onStateChange(macAddress, status);
        }

        //抽象接口，子类分别实现
        onConnectStateChange(macAddress, status);

        // Only this exact status triggers the channel-ready hook; every other status reaches the
        // subclass only through onConnectStateChange.
        if(status == BleDevice.STATE_SERVICES_OPENCHANNELSUCCESS){
            onOpenSuccessChannel(macAddress);
        }
    }

    /**
     * 通道对向设备写数据可用
     * @param mac
     * @param isNeedSetParam 是否需要设置信息
     */
    @Override
    public void onEnableWriteToDevice(String mac, boolean isNeedSetParam) {
        // Only registered listeners hear this; no subclass hook is called.
        for(DeviceStateChangeCallback callback : deviceStateSet){
            callback.onEnableWriteToDevice(mac, isNeedSetParam);
        }
    }

    /**
     * 获取设备版本回调
     * @param mac
     * @param deviceVersion 设备版本
     */
    @Override
    public void onGetDeviceVersion(String mac, int deviceVersion) {
        // Passes the version number to every registered version listener in snapshot order.
        for(GetDeviceVersionCallback callback : getDeviceVersionCallbackSet){
            callback.onGetDeviceVersion(mac, deviceVersion);
        }
    }

    /**
     * Called from onStateChange only when the status equals
     * BleDevice.STATE_SERVICES_OPENCHANNELSUCCESS, after onConnectStateChange for the same event.
     */
    public abstract void onOpenSuccessChannel(String mac);

    @Override
    public int getProtocolType() {
        // isChannelOpened reads this value, so calling setProtocolType changes which channel that
        // check requires.
        return dispatcher.getProtocolType();
    }

    @Override
    public void setProtocolType(int protocolType) {
        dispatcher.setProtocolType(protocolType);
    }

    /**
     * 获取当前连接状态
     * @return
     */
    @Override
    public int getConnectState() {
        // State comes from the dispatcher; onStateChange does not cache it here.
        return dispatcher.getConnectState();
    }

    @Override
    public boolean isDisconnectAfterOpenChannelFailed() {
        return dispatcher.isDisconnectAfterOpenChannelFailed();
    }

    @Override
    public void setDisconnectAfterOpenChannelFailed(boolean disconnectAfterOpenChannelFailed) {
        dispatcher.setDisconnectAfterOpenChannelFailed(disconnectAfterOpenChannelFailed);
    }

    @Override
    public boolean isOpenChannel(String uuidid) {
        // Channel ids are the same strings that isChannelOpened passes in, such as "ID_180D_2A37".
        return dispatcher.isOpenChannel(uuidid);
    }
}
