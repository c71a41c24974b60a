/*
 * Drives one Bluetooth LE peripheral through connect, service discovery and notification-channel
 * opening, and passes state changes, reads and notifications on to listeners. The controller is
 * itself the GATT callback handed to BleDevice.connect. When the link connects,
 * onConnectionStateChange arms a 2000 ms timer that starts discovery. On success,
 * onServicesDiscovered waits 1000 ms, lets the subclass build the UUID set in
 * prepareNotifyChannel, and then handleDiscoveryService enables each connect-time channel; 1000 ms
 * after that, notifyOpenChannelSuccessDirectly calls afterNotifySuccess and reports the device
 * writable. The shared fields device and userDisconnect gate most steps, and listener calls go
 * through controllerHandler when allowed, otherwise through zero-delay BleTimerUtil messages or
 * direct calls.
 */
package com.belnolix.devicelib.base.control.manage;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.belnolix.devicelib.base.control.entity.BleDevice;
import com.belnolix.devicelib.base.control.entity.DeviceUUID;
import com.belnolix.devicelib.base.control.interfaces.CheckSystemBleCallback;
import com.belnolix.devicelib.base.control.interfaces.ControllerOperation;
import com.belnolix.devicelib.base.control.interfaces.DataChangeCallBack;
import com.belnolix.devicelib.base.control.interfaces.DeviceStateChangeCallback;
import com.belnolix.devicelib.base.entity.BaseDevice;
import com.belnolix.devicelib.base.entity.BaseUserInfo;
import com.belnolix.devicelib.utils.BleConstanst;
import com.belnolix.devicelib.utils.LogUtils;
import com.belnolix.devicelib.utils.Utils;
import com.belnolix.devicelib.utils.timerEvent.BleMarco.BleMsgWhat;
import com.belnolix.devicelib.utils.timerEvent.BleMarco.BleOpEvent;
import com.belnolix.devicelib.utils.timerEvent.BleTimerUtil;
import com.belnolix.devicelib.utils.timerEvent.TimerEventCallback;
import com.belnolix.devicelib.utils.timerEvent.TimerEventType;

import java.util.Map;

/**
 * Subclasses supply only the two device-specific hooks; the GATT callbacks, timers and adapter
 * monitoring are shared, and one instance tracks one device at a time.
 */
public abstract class  BleController extends BluetoothGattCallback implements ControllerOperation {
    private static final String TAG = BleController.class.getSimpleName();

    private Context context;
    /**
     * Null when the controller is built off the main thread; every listener path then falls back
     * to BleTimerUtil or a direct call, whatever callbackInMainThread says.
     */
    protected Handler controllerHandler = null;
    /**
     * The single tracked device; every GATT callback, timer and public call acts on it, and
     * connectDevice replaces it with a fresh instance each time.
     */
    private BleDevice device;
    private CheckSystemBleCallback checkSystemBleCallback;
    private DeviceStateChangeCallback stateChangeCallback;
    private DataChangeCallBack dataChangeCallBack;

    private BaseUserInfo userInfo;

    /**
     * Set to the opposite of autoConnect by disconnect and cleared by connectDevice; while true,
     * reads, writes, notify changes, discovery, channel setup and auto-reconnect all stop.
     */
    private boolean userDisconnect = false;
    /**
     * Read by handleDiscoveryService: when true, a failed channel resets the device status (or
     * starts a scan reconnect if the link is already below connected) and no success notice is
     * sent; when false, the failed channel is just marked closed.
     */
    private boolean disconnectAfterOpenChannelFailed = true; // 开启通道失败时是否断开连接
    /**
     * 是否使用主线程的looper回调监听器
     */
    private boolean callbackInMainThread = true;

    /**
     * 数据加解密密钥
     */
    private byte[] encryptDecryptKey = null;

    public BleController(Context context) {
        this.context = context;
        // Only a controller built on the main thread gets a handler, bound to that thread's
        // looper.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            controllerHandler = new Handler(Looper.myLooper());
        }
        LogUtils.i(TAG, BleConstanst.BLE_FLOW_KEY_CONNECT,"constructor. controllerHandler:" + controllerHandler
                + " currentThread:" + Thread.currentThread().getId() + " " + Thread.currentThread().getName());
        // Instance field initializers run before the constructor body, so deviceStatusReceiver is
        // already set when it is registered here; unRegisterDeviceStatusReceiver releases it.
        registerDeviceStatusReceiver();

        discoveryServiceRunnable = new Runnable()
        {
            @Override
            public void run()
            {
                discoverServiceDirectly();
            }
        };
        // One reusable runnable, posted by the channel timer in handleDiscoveryService;
        // clearTimerTask's removeCallbacksAndMessages(null) drops it if it is still queued.
        openChannelSuccessRunnable = new Runnable()
        {
            @Override
            public void run()
            {
                notifyOpenChannelSuccessDirectly();
            }
        };
    }

    private Runnable discoveryServiceRunnable;
    private void discoverServiceDirectly()
    {
        // Uses the GATT stored on the device by onConnectionStateChange; nothing happens before
        // one is stored.
        if (device != null && device.getBluetoothGatt() != null)
        {
            BluetoothGatt bluetoothGatt = device.getBluetoothGatt();
            String macAdress = bluetoothGatt.getDevice().getAddress();
            discoveryGattService(macAdress, bluetoothGatt);
        }
    }

    private Runnable openChannelSuccessRunnable;
    private void notifyOpenChannelSuccessDirectly()
    {
        // Rechecks state at run time, because this runs 1000 ms after the channel timer was armed:
        // Bluetooth turned off, a user disconnect, or a status below services-discovered in the
        // meantime suppresses the success notice.
        if (checkSystemBle(false) && !userDisconnect && device != null
                && device.getDeviceStatus() >= BleDevice.STATE_SERVICES_DISCOVERED) {
            // The subclass hook runs before the status moves to open-channel-success and before
            // onEnableWriteToDevice, so its work is done before the listener is told it may write.
            afterNotifySuccess(device);
            updateDeviceState(BleDevice.STATE_SERVICES_OPENCHANNELSUCCESS);

            if (stateChangeCallback != null) {
                stateChangeCallback.onEnableWriteToDevice(device.getMacAddress(), true);
            }
        }
    }

    @Override
    public void setCheckSystemBleCallback(CheckSystemBleCallback checkSystemBleCallback) {
        this.checkSystemBleCallback = checkSystemBleCallback;
    }

    @Override
    public void setStateChangeCallback(DeviceStateChangeCallback stateChangeCallback) {
        this.stateChangeCallback = stateChangeCallback;
    }

    public void setDataChangeCallBack(DataChangeCallBack dataChangeCallBack) {
        this.dataChangeCallBack = dataChangeCallBack;
    }

    @Override
    public boolean connectDevice(BaseDevice baseDevice) {
        return connectDevice(baseDevice, null);
    }

    @Override
    public boolean connectDevice(BaseDevice baseDevice, BaseUserInfo userInfo) {
        // With syncCallback true, an adapter that is off also asks the listener to switch
        // Bluetooth on, but only for a device held from an earlier connect, since the new one is
        // created below.
        if (!checkSystemBle(false, true)) {
            return false;
        }
        // A null userInfo keeps whatever was stored before.
        if (userInfo != null) {
            this.userInfo = userInfo;
        }
        device = BleDeviceFactory.newInstance(baseDevice);

        // Cleared before connecting so the guards in the read, write, discovery and channel paths
        // let the new session through.
        userDisconnect = false;
        return device.connect(baseDevice.getMacAddress(), this);
    }

    @Override
    public BaseDevice getBaseDevice() {
        return device;
    }

    @Override
    public boolean readData(String uuidID) {
        if (checkSystemBle(false, true) && !userDisconnect && checkEnableController()) {
            // An unknown id reads nothing and gives false.
            DeviceUUID deviceUUID = device.getUUIDByID(uuidID);
            return deviceUUID != null && device.readData(deviceUUID.getServiceUUID(), deviceUUID.getCharacterUUID());
        }
        return false;
    }

    @Override
    public boolean readData(DeviceUUID uuid)
    {
        if (uuid != null && checkSystemBle(false, true) && !userDisconnect && checkEnableController())
        {
            return device.readData(uuid.getServiceUUID(), uuid.getCharacterUUID());
        }
        return false;
    }

    @Override
    public boolean writeData(String uuidID, byte[] data) {
        if (checkSystemBle(false, true) && !userDisconnect && checkEnableController()) {

            DeviceUUID deviceUUID = device.getUUIDByID(uuidID);
            // A non-empty key passes the outgoing payload through Utils.decrypt, the same call
            // applied to incoming values in onCharacteristicChanged; a null or empty key sends the
            // bytes unchanged.
            if (encryptDecryptKey != null && encryptDecryptKey.length > 0) {
                data = Utils.decrypt(data, encryptDecryptKey);
            }
            return deviceUUID != null && device.writeData(data, deviceUUID.getServiceUUID(), deviceUUID.getCharacterUUID());
        }
        return false;
    }

    @Override
    public int notifyByUUID(DeviceUUID uuid, boolean enable) {
        // Uses the one-argument check, so Bluetooth being off never triggers a switch-on request
        // here; a blocked call returns STATE_NO_EXECUTE rather than a failure code.
        if (checkSystemBle(false) && !userDisconnect && checkEnableController()) {
            return device.notifyByUUID(uuid, enable);
        }
        return DeviceUUID.STATE_NO_EXECUTE;
    }

    @Override
    public boolean writeData(DeviceUUID uuid, byte[] data)
    {
        if (uuid != null && checkSystemBle(false, true) && !userDisconnect && checkEnableController())
        {
            if (encryptDecryptKey != null && encryptDecryptKey.length > 0)
            {
                data = Utils.decrypt(data, encryptDecryptKey);
            }
            return device.writeData(data, uuid.getServiceUUID(), uuid.getCharacterUUID());
        }
        return false;
    }

    /**
     * Plain adapter check with no listener callback.
     */
    private boolean checkSystemBle(boolean switchedBySystem) {
        return checkSystemBle(switchedBySystem, false);
    }

    /**
     * 检测蓝牙是否已经正常打开
     * @return
     */
    private boolean checkSystemBle(boolean switchedBySystem, boolean syncCallback) {
        // The adapter counts as ready only when it exists and is enabled; a phone with no
        // Bluetooth adapter gives false.
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // 蓝牙是否已打开
        final boolean ret = bluetoothAdapter == null || !bluetoothAdapter.isEnabled() ? false : true;
        // System-switch mode: the adapter state, on or off, is reported through
        // onBleSwitchedBySystem when syncCallback is set, and the switch-on request below is
        // skipped.
        if (switchedBySystem) {
            if (syncCallback && checkSystemBleCallback != null) {
                // Main-thread delivery needs both the flag and a handler; otherwise the callback
                // goes through a zero-delay BleTimerUtil message.
                if (callbackInMainThread && controllerHandler != null) {
                    controllerHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            checkSystemBleCallback.onBleSwitchedBySystem(ret);
                        }
                    });
                } else {
                    BleTimerUtil.startTimerMsg(new TimerEventType(BleMsgWhat.BLE_RE_CONNECT_EVT, BleOpEvent.BLE_OP_SWITCHED_BY_SYSTEM_EVT), 0, false, new TimerEventCallback() {
                        @Override
                        public void onTimeCallback() {
                            checkSystemBleCallback.onBleSwitchedBySystem(ret);
                        }
                    });
                }
            }
            return ret;
        }

        // Caller mode: only an off adapter with a held device produces onRequestSwitchOnBle; the
        // return value is the same adapter state in either mode.
        if (syncCallback && checkSystemBleCallback != null && ret == false && device != null) {
            if (callbackInMainThread && controllerHandler != null) {
                controllerHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        checkSystemBleCallback.onRequestSwitchOnBle(device.getMacAddress());
                    }
                });
            } else {
                BleTimerUtil.startTimerMsg(new TimerEventType(BleMsgWhat.BLE_RE_CONNECT_EVT, BleOpEvent.BLE_OP_REQUEST_SWITCH_ON_BLE_EVT), 0, false, new TimerEventCallback() {
                    @Override
                    public void onTimeCallback() {
                        checkSystemBleCallback.onRequestSwitchOnBle(device.getMacAddress());
                    }
                });
            }
        }
        return ret;
    }

    /**
     * 清除相关定时器和重置部分参数
     */
    private void clearTimerTask() {
        LogUtils.i(TAG, BleConstanst.BLE_FLOW_KEY_CONNECT, "clearTimerTask macAddress:" + (device != null ? device.getMacAddress() : null));
        // Stops the five per-MAC timers of the connect, discovery and channel flow and resets the
        // device status; the device stays held, so later calls still see it.
        if (device != null) {
            BleTimerUtil.stopTimerMsg(new TimerEventType(BleMsgWhat.BLE_RE_CONNECT_EVT, BleOpEvent.BLE_OP_CONNECT_CHECK_EVT, device.getMacAddress()));
            BleTimerUtil.stopTimerMsg(new TimerEventType(BleMsgWhat.BLE_DISCOVER_SERVER_EVT, BleOpEvent.BLE_OP_TO_DISCOVER_SEVER_EVT, device.getMacAddress()));
            BleTimerUtil.stopTimerMsg(new TimerEventType(BleMsgWhat.BLE_DISCOVER_CHECK_RESULT_EVT, BleOpEvent.BLE_OP_DISCOVER_SEVER_EVT, device.getMacAddress()));
            BleTimerUtil.stopTimerMsg(new TimerEventType(BleMsgWhat.BLE_DISCOVER_SERVER_EVT, BleOpEvent.BLE_OP_DISCOVER_SEVER_EVT, device.getMacAddress()));
            BleTimerUtil.stopTimerMsg(new TimerEventType(BleMsgWhat.BLE_NOTIFY_CHANEL_EVT, BleOpEvent.BLE_OP_OPEN_CHANNEL_EVT, device.getMacAddress()));
            device.resetDeviceStatus();
        }
        // Drops every pending post on the handler, including queued state, data and open-channel
        // callbacks.
        if (controllerHandler != null) {
            controllerHandler.removeCallbacksAndMessages(null);
        }
    }

    private boolean checkEnableController() {
        // Only null-checks device; callers use it as the guard before any device access.
        if (device == null) {
            LogUtils.e(TAG, BleConstanst.BLE_FLOW_KEY_CONNECT, "  设备不存在");
            return false;
        }
        return true;
    }

    @Override
    public int getConnectState() {
        // With no device, the value is BluetoothProfile.STATE_DISCONNECTED; otherwise it is the
        // BleDevice status, which uses BleDevice's own constants.
        if (!checkEnableController())
            return BluetoothProfile.STATE_DISCONNECTED;

        return device.getDeviceStatus();
    }

    @Override
    public boolean isDisconnectAfterOpenChannelFailed() {
        return disconnectAfterOpenChannelFailed;
    }

    @Override
    public void setDisconnectAfterOpenChannelFailed(boolean disconnectAfterOpenChannelFailed) {
        this.disconnectAfterOpenChannelFailed = disconnectAfterOpenChannelFailed;
    }

    @Override
    public boolean isCallbackInMainThread() {
        return callbackInMainThread;
    }

    @Override
    public void setCallbackInMainThread(boolean callbackInMainThread) {
        this.callbackInMainThread = callbackInMainThread;
    }

    @Override
    public byte[] getEncryptDecryptKey() {
        return encryptDecryptKey;
    }

    @Override
    public void setEncryptDecryptKey(byte[] encryptDecryptKey) {
        this.encryptDecryptKey = encryptDecryptKey;
    }

    @Override
    public boolean isOpenChannel(String uuidid)
    {
        if (!checkEnableController())
            return false;

        // An unknown id gives false, and so does a channel never marked open by
        // handleDiscoveryService or reOpenNotify.
        DeviceUUID uuid = device.getUUIDMap().get(uuidid);
        if (uuid == null)
            return false;

        return uuid.isOpen();
    }

    /**
     * 首次连接的超时检测有回调，清除检测
     */
    private void removeConnectResultTimer() {
        if (!checkEnableController())
            return;

        LogUtils.i(TAG, BleConstanst.BLE_FLOW_KEY_CONNECT, "mac==" + device.getMacAddress() + "  连接有回调，移除检测");
        // Both the connected and the disconnected callbacks call this, so any answer from the
        // stack ends the connect check for this MAC.
        BleTimerUtil.stopTimerMsg(new TimerEventType(BleMsgWhat.BLE_RE_CONNECT_EVT, BleOpEvent.BLE_OP_CONNECT_CHECK_EVT, device.getMacAddress()));
    }

    /**
     * 发现服务
     *
     * @param bluetoothGatt
     */
    private void discoveryGattService(String macAdress, BluetoothGatt bluetoothGatt) {
        LogUtils.i(TAG, BleConstanst.BLE_FLOW_KEY_CONNECT, macAdress + "  尝试去发现服务");
        // Guards run in order: no device, user disconnect, link below connected, services already
        // found, attempt limit reached; a new discovery starts only when all of them pass.
        if (!checkEnableController())
            return;

        if (userDisconnect) {
            LogUtils.e(TAG, BleConstanst.BLE_FLOW_KEY_CONNECT, "mac==" + macAdress + "  用户已断开连接，无需搜索服务");
            return;
        }

        // 设备已断开连接，无法搜索服务
        if (device.getDeviceStatus() < BleDevice.STATE_CONNECTED) {
            LogUtils.e(TAG, BleConstanst.BLE_FLOW_KEY_CONNECT, "mac==" + macAdress + "  设备已断开连接，无法搜索服务,移除发现服务检索");
            return;
        }

        // A late retry after success only cancels the leftover discovery and channel timers.
        if (device.getDeviceStatus() == BleDevice.STATE_SERVICES_DISCOVERED) {
            // 已经发现服务，忽略不处理
            LogUtils.e(TAG, BleConstanst.BLE_FLOW_KEY_CONNECT, "mac==" + macAdress + "  设备已发现服务");
            BleTimerUtil.stopTimerMsg(new TimerEventType(BleMsgWhat.BLE_DISCOVER_SERVER_EVT, BleOpEvent.BLE_OP_TO_DISCOVER_SEVER_EVT, macAdress));
            BleTimerUtil.stopTimerMsg(new TimerEventType(BleMsgWhat.BLE_DISCOVER_CHECK_RESULT_EVT, BleOpEvent.BLE_OP_DISCOVER_SEVER_EVT, macAdress));
            BleTimerUtil.stopTimerMsg(new TimerEventType(BleMsgWhat.BLE_NOTIFY_CHANEL_EVT, BleOpEvent.BLE_OP_OPEN_CHANNEL_EVT, device.getMacAddress()));
            return;
        }

        // 连续3次检测都发现服务未成功，需要断开连接
        if (device.getDiscoverServiceNum() >= BleDevice.MAX_DISCOVERY_NUM) {
            LogUtils.e(TAG, BleConstanst.BLE_FLOW_KEY_CONNECT, device.getMacAddress() + "----" + device.getDiscoverServiceNum() + "次尝试发现服务未成功，断开连接");
            discoveryServiceFailReconnect();
            BleTimerUtil.stopTimerMsg(new TimerEventType(BleMsgWhat.BLE_DISCOVER_CHECK_RESULT_EVT, BleOpEvent.BLE_OP_DISCOVER_SEVER_EVT, macAdress));
            return;
        }

        final BluetoothGatt gatt = bluetoothGatt;
        TimerEventCallback timerTask = new TimerEventCallback() {
            @Override
            public void onTimeCallback() {
                // 5秒后服务没回调，再次去检测
                LogUtils.w(TAG, BleConstanst.BLE_FLOW_KEY_CONNECT, "mac==" + device.getMacAddress() + "  发现服务未成功，尝试再次发现服务");
                discoveryGattService(device.getMacAddress(), gatt);
            }
        };
        // Periodic five-second retry; it is only stopped when services are found, on disconnect,
        // or by clearTimerTask. Armed before discoverServices, whose callback may come at once.
        BleTimerUtil.startTimerMsg(new TimerEventType(BleMsgWhat.BLE_DISCOVER_CHECK_RESULT_EVT, BleOpEvent.BLE_OP_DISCOVER_SEVER_EVT, macAdress), 5000, true, timerTask);
        // The attempt is counted below even when discoverServices returns false, so a refused call
        // still moves toward the limit.
        boolean success = bluetoothGatt.discoverServices();
        LogUtils.i(TAG, BleConstanst.BLE_FLOW_KEY_CONNECT, "mac==" + macAdress + "   搜索服务:  success==" + success);

        // Example: onServicesDiscovered resets the count to 0. Each pass through here adds 1, so
        // after MAX_DISCOVERY_NUM unanswered passes, the next five-second retry resets the device
        // status and stops the retry timer instead of trying again.
        device.setDiscoverServiceNum(device.getDiscoverServiceNum() + 1);
    }

    /**
     * 多次发现服务未成功，重置设备状态
     */
    private void discoveryServiceFailReconnect() {
        if (!checkEnableController())
            return;

        // Only the stored status is reset; no GATT disconnect or close is issued here, and a
        // device already below connected is left alone.
        if (device.getDeviceStatus() >= BleDevice.STATE_CONNECTED) {
            device.resetDeviceStatus();
        }
    }

    /**
     * 设备已经断开连接
     *
     * @param gatt   gatt
     * @param status status
     */
    private void handleDeviceDisconnect(BluetoothGatt gatt, int status, String macAdress) {
        LogUtils.e(TAG, BleConstanst.BLE_FLOW_KEY_CONNECT, "设备断开连接，做后续操作  底层状态码==" + status);
        // Called from onConnectionStateChange after the disconnected state has been set; it
        // cancels the discovery and channel timers, resets the status, then decides whether to
        // reconnect.
        if (!checkEnableController())
            return;

        // 取消发现服务、通道发送等动作
        BleTimerUtil.stopTimerMsg(new TimerEventType(BleMsgWhat.BLE_DISCOVER_SERVER_EVT, BleOpEvent.BLE_OP_TO_DISCOVER_SEVER_EVT, macAdress));
        BleTimerUtil.stopTimerMsg(new TimerEventType(BleMsgWhat.BLE_DISCOVER_CHECK_RESULT_EVT, BleOpEvent.BLE_OP_DISCOVER_SEVER_EVT, macAdress));
        BleTimerUtil.stopTimerMsg(new TimerEventType(BleMsgWhat.BLE_DISCOVER_SERVER_EVT, BleOpEvent.BLE_OP_DISCOVER_SEVER_EVT, device.getMacAddress()));
        BleTimerUtil.stopTimerMsg(new TimerEventType(BleMsgWhat.BLE_NOTIFY_CHANEL_EVT, BleOpEvent.BLE_OP_OPEN_CHANNEL_EVT, device.getMacAddress()));

        // 清除设备状态信息
        device.resetDeviceStatus();

        // With callbacks enabled, the listener hears of the drop; otherwise only the stored status
        // changes.
        if(device.isEnableCallbackStatus()){
            LogUtils.i(TAG, BleConstanst.BLE_FLOW_KEY_CONNECT,"callback有效，断开的状态反馈到API");
            updateDeviceState(BleDevice.STATE_DISCONNECTED);
        }else{
            device.setDeviceStatus(BleDevice.STATE_DISCONNECTED);
            LogUtils.e(TAG, BleConstanst.BLE_FLOW_KEY_CONNECT,"callback无效，sdk内部处理");
        }

        // 是否尝试重新连接
        switch (device.getConnectMode()) {
            case BleDevice.CONNECT_MODE_NO_AUTOCONNECT:
                // 手动调用断开连接的方式
                LogUtils.e(TAG, BleConstanst.BLE_FLOW_KEY_CONNECT, macAdress + "手动断开或SDK不重新连个");
                break;
            // Example: disconnect(true) sets this mode and clears userDisconnect, so when the link
            // drops with Bluetooth on, scanReconnect starts; disconnect(false) sets the
            // no-autoconnect mode and nothing follows.
            case BleDevice.CONNECT_MODE_AUTOCONNECT:
                // 扫描之后重连的方式
                if (checkSystemBle(false) && !userDisconnect) {
                    LogUtils.i(TAG, BleConstanst.BLE_FLOW_KEY_CONNECT, "handleDeviceDisconnect " + macAdress + " 进行扫描重连操作");
                    device.scanReconnect(this);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 通道打开成功后的后续操作
     * @param device
     */
    public abstract void afterNotifySuccess(BleDevice device);

    /**
     * 打开通道之前的准备
     * 子类需重写此方法用于区分不同的设备构造不同的UUID集
     * @param gatt
     * @param device
     */
    public abstract void prepareNotifyChannel(BluetoothGatt gatt, BleDevice device);

    /**
     * 成功发现服务后的后续操作
     */
    private void handleDiscoveryService(String addr) {
        LogUtils.i(TAG, BleConstanst.BLE_FLOW_KEY_CONNECT, addr + " 处理发现服务后的后续操作 ");

        // Runs from the one-second timer after discovery, once prepareNotifyChannel has filled the
        // UUID map.
        if (!checkSystemBle(false) || !checkEnableController())
            return;

        Map<String, DeviceUUID> uuidMap = device.getUUIDMap();
        // With no UUIDs, the method returns before the success timer, so the device stays at
        // services-discovered and onEnableWriteToDevice is never sent.
        if (uuidMap == null || uuidMap.size() == 0) {
            LogUtils.e(TAG, BleConstanst.BLE_FLOW_KEY_CONNECT, addr + "  未设置UUID，不可打开通道");
            return;
        }

        // 在这里开始去打开通道接收数据
        for (DeviceUUID uuid : uuidMap.values()) {
            // Checked for each UUID, so a disconnect during the loop stops further channels at the
            // next iteration.
            if (userDisconnect) {
                LogUtils.e(TAG, BleConstanst.BLE_FLOW_KEY_CONNECT, addr + "  用户断开蓝牙，不打开通道");
                return;
            }

            if(!uuid.isConnectOpen()){
                // 该UUID不是连接后需立刻打开的，不打开
                continue;
            }

            // notifyByUUID gives the first state and reOpenNotify retries failures; the result is
            // stored on the UUID so isOpenChannel can report it.
            int state = device.notifyByUUID(uuid, true);
            boolean result = reOpenNotify(uuid, state);
            uuid.setOpen(result);
            // A failure here ends the loop and skips the success timer, so no later channel is
            // opened and no success notice follows.
            if (result == false && disconnectAfterOpenChannelFailed) {
                if (device.getDeviceStatus() >= BleDevice.STATE_CONNECTED) {
                    // 重设设备状态
                    device.resetDeviceStatus();
                } else {
                    device.scanReconnect(this);
                }
                return;
            }

            // 开启通知的同时需要间断
            SystemClock.sleep(80);
        }

        // 通道打开操作完成后，延时再通知设备连接成功
        LogUtils.i(TAG, BleConstanst.BLE_FLOW_KEY_CONNECT,"handleDiscoveryService. 通知设备通道打开成功");
        // Example: three connect-time UUIDs that each open on the first try cost three 80 ms
        // sleeps on this thread, about 240 ms; this timer then adds 1000 ms before
        // notifyOpenChannelSuccessDirectly runs.
        BleTimerUtil.startTimerMsg(new TimerEventType(BleMsgWhat.BLE_NOTIFY_CHANEL_EVT, BleOpEvent.BLE_OP_OPEN_CHANNEL_EVT, device.getMacAddress()), 1000, false, new TimerEventCallback() {
            @Override
            public void onTimeCallback() {
                // Same delivery rule as the listener callbacks: posted to the main-thread handler
                // when allowed, otherwise run on the timer's thread.
                if(callbackInMainThread && controllerHandler != null){
                    controllerHandler.post(openChannelSuccessRunnable);
                }else{
                    LogUtils.i(TAG, BleConstanst.BLE_FLOW_KEY_CONNECT,"handleDiscoveryService. " +
                            "to notifyOpenChannelSuccessDirectly\n" +
                            " currentThread:" + Thread.currentThread().getId() + " " + Thread.currentThread().getName());
                    notifyOpenChannelSuccessDirectly();
                }
            }
        });
    }

    /**
     * 重新打开通道，如果返回结果为1说明有失败，重新打开
     *
     * @param uuid
     * @param state
     */
    private boolean reOpenNotify(DeviceUUID uuid, int state) {
        // Checked on every attempt, including recursive ones, so a drop below services-discovered
        // ends the retries with false.
        if (device.getDeviceStatus() < BleDevice.STATE_SERVICES_DISCOVERED) {
            // 状态为未发现服务，说明有问题
            LogUtils.e(TAG, BleConstanst.BLE_FLOW_KEY_CONNECT, "未发现服务");
            return false;
        }
        switch (state) {
            // Example: with openCount 0, a failure makes it 1 and, if that is within REOPEN_MAX,
            // sleeps 80 ms and tries again; the recursion ends on success, no-execute, an unknown
            // state, or once the count passes REOPEN_MAX.
            case DeviceUUID.STATE_FAIL:
                // 如果有失败，重新打开
                uuid.setOpenCount(uuid.getOpenCount() + 1);
                if (uuid.getOpenCount() <= DeviceUUID.REOPEN_MAX) {
                    SystemClock.sleep(80);
                    int newstate = device.notifyByUUID(uuid, true);
                    return reOpenNotify(uuid, newstate);
                }
                break;
            case DeviceUUID.STATE_SUCCESS:
            // A no-execute result counts as open, the same as success.
            case DeviceUUID.STATE_NO_EXECUTE:
                uuid.setOpen(true);
                return true;
            default:
                break;
        }
        return false;
    }

    /**
     * 设置设备状态
     *
     * @param newStatus
     */
    @Override
    public void updateDeviceState(final int newStatus) {
        if (!checkEnableController())
            return;

        LogUtils.i(TAG, BleConstanst.BLE_FLOW_KEY_CONNECT, device.getMacAddress() + " 更新设备的状态 newStatus==" + newStatus
                + " currentThread:" + Thread.currentThread().getId() + " " + Thread.currentThread().getName());

        // The stored status changes even when no listener is set.
        device.setDeviceStatus(newStatus);
        if (stateChangeCallback == null) {
            return;
        }
        Log.i(TAG, "updateDeviceState newStatus:" + newStatus +
                " callbackInMainThread:" + callbackInMainThread + " controllerHandler:" + controllerHandler);
        // newStatus is captured, so the listener gets this call's value even if the status changes
        // before the post runs; the MAC is read when the callback runs.
        if (callbackInMainThread && controllerHandler != null) {
            controllerHandler.post(new Runnable() {
                @Override
                public void run() {
                    stateChangeCallback.onStateChange(device.getMacAddress(), newStatus);
                }
            });
        } else {
            // The off-thread path has its own (29, 13) key per MAC, apart from the (29, 12)
            // connect check that removeConnectResultTimer clears.
            BleTimerUtil.startTimerMsg(new TimerEventType(BleMsgWhat.BLE_RE_CONNECT_EVT, 13,
                            device.getMacAddress()),
                    0, false, new TimerEventCallback() {
                        @Override
                        public void onTimeCallback() {
                            stateChangeCallback.onStateChange(device.getMacAddress(), newStatus);
                        }
                    });
        }
    }

    /**
     * 手动断开设备连接
     *
     * @return
     */
    @Override
    public boolean disconnect(boolean autoConnect) {
        // The link is asked to drop before clearTimerTask resets the device and nulls its GATT.
        boolean disconnected = device != null && device.disconnect();
        // 清除各种定时机制
        clearTimerTask();
        if (checkEnableController()) {
            LogUtils.i(TAG, BleConstanst.BLE_FLOW_KEY_CONNECT, device.getMacAddress() + "  手动断开连接");
            // false blocks further reads, writes and discovery until the next connectDevice; true
            // keeps them allowed so the scan reconnect in handleDeviceDisconnect can proceed.
            userDisconnect = !autoConnect;
            // 2 asks handleDeviceDisconnect to scan and reconnect after the link drops, 1 leaves
            // it disconnected.
            device.setConnectMode(autoConnect ? BleDevice.CONNECT_MODE_AUTOCONNECT : BleDevice.CONNECT_MODE_NO_AUTOCONNECT);
            // Returns the result of device.disconnect, taken before the timers were cleared.
            return disconnected;
        }
        return false;
    }

    @Override
    public boolean closeDevice()
    {
        if (checkEnableController()) {
            return device.closeDevice();
        }
        return false;
    }

    @Override
    public String getDeviceAddress()
    {
        if (checkEnableController()) {
            // Null when no device is held.
            return device.getMacAddress();
        }
        return null;
    }

    @Override
    public boolean refreshDeviceCache(){

        if (checkEnableController()) {
            return device.refreshDeviceCache();
        }
        return false;
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        LogUtils.i(TAG, BleConstanst.BLE_FLOW_KEY_CONNECT," onConnectionStateChange   "
                +"Thread==" + Thread.currentThread().getId() + " " + Thread.currentThread().getName()+" newState:" + newState);
        // A late callback from an earlier device's gatt says nothing of the current device.
        if (device != null && !gatt.getDevice().getAddress().equalsIgnoreCase(device.getMacAddress())) {
            return;
        }
        if(device != null)
        {
            // Keeps the latest GATT on the device, which discoverServiceDirectly later reads when
            // the 2000 ms timer fires.
            device.setBluetoothGatt(gatt);
        }
        final String macAdress = gatt.getDevice().getAddress();
        // With no device held, every state change is ignored.
        if (!checkEnableController()) {
            LogUtils.e(TAG, BleConstanst.BLE_FLOW_KEY_CONNECT, macAdress + " 当前设备不可操作，不响应状态变化");
            return;
        }

        switch (newState) {
            // 设备断开连接，系统断开回调
            case BluetoothProfile.STATE_DISCONNECTED:
                // 断开连接后，移除首连检测监听回调
                removeConnectResultTimer();
                // The state is set to disconnected here, before handleDeviceDisconnect clears
                // timers and chooses whether to reconnect.
                updateDeviceState(BleDevice.STATE_DISCONNECTED);
                handleDeviceDisconnect(gatt, newState, gatt.getDevice().getAddress());
                break;
            // 表示正在连接状态，可在此处更新UI
            case BluetoothProfile.STATE_CONNECTING:
                updateDeviceState(BleDevice.STATE_CONNECTING);
                break;
            // 设备连接成功，可在此回调中进行数据通信
            case BluetoothProfile.STATE_CONNECTED:
                // 首次连接成功，移除首连监听回调
                removeConnectResultTimer();

                // 延时去搜索服务并打开通信
                updateDeviceState(BleDevice.STATE_CONNECTED);
                // Discovery starts 2000 ms after connecting; the timer is keyed by MAC so
                // clearTimerTask, handleDeviceDisconnect and onServicesDiscovered can cancel it.
                BleTimerUtil.startTimerMsg(new TimerEventType(BleMsgWhat.BLE_DISCOVER_SERVER_EVT, BleOpEvent.BLE_OP_TO_DISCOVER_SEVER_EVT, macAdress), 2000, false, new TimerEventCallback() {
                    @Override
                    public void onTimeCallback() {
                        discoverServiceDirectly();
                    }
                });
                break;
            // Other states, such as disconnecting, change nothing.
            default:
                break;
        }
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        final String macAdress = gatt.getDevice().getAddress();
        LogUtils.i(TAG, BleConstanst.BLE_FLOW_KEY_CONNECT, macAdress + "   发现服务回调");
        if (!checkEnableController())
            return;

        // A failed status leaves the five-second retry timer running, so discovery is tried again
        // until it succeeds or the attempt limit is reached.
        if (status != BluetoothGatt.GATT_SUCCESS) {
            LogUtils.e(TAG, BleConstanst.BLE_FLOW_KEY_CONNECT, "发现服务失败" + "--- status==" + status);
            return;
        }

        // Cancels the pending first discovery, the retry and any channel timer before moving to
        // services-discovered.
        BleTimerUtil.stopTimerMsg(new TimerEventType(BleMsgWhat.BLE_DISCOVER_SERVER_EVT, BleOpEvent.BLE_OP_TO_DISCOVER_SEVER_EVT, device.getMacAddress()));
        BleTimerUtil.stopTimerMsg(new TimerEventType(BleMsgWhat.BLE_DISCOVER_CHECK_RESULT_EVT, BleOpEvent.BLE_OP_DISCOVER_SEVER_EVT, device.getMacAddress()));
        BleTimerUtil.stopTimerMsg(new TimerEventType(BleMsgWhat.BLE_NOTIFY_CHANEL_EVT, BleOpEvent.BLE_OP_OPEN_CHANNEL_EVT, device.getMacAddress()));
        updateDeviceState(BleDevice.STATE_SERVICES_DISCOVERED);

        final BluetoothGatt gatt1 = gatt;
        LogUtils.i(TAG, BleConstanst.BLE_FLOW_KEY_CONNECT, " 成功发现服务，处理后续操作，将成功状态发出");
        // Channel setup waits 1000 ms and runs only if Bluetooth is on, the user has not
        // disconnected, and the status is still exactly services-discovered.
        BleTimerUtil.startTimerMsg(new TimerEventType(BleMsgWhat.BLE_DISCOVER_SERVER_EVT, BleOpEvent.BLE_OP_DISCOVER_SEVER_EVT, macAdress), 1000, false, new TimerEventCallback() {
            @Override
            public void onTimeCallback() {

                if (!checkSystemBle(false) || userDisconnect || device.getDeviceStatus() != BleDevice.STATE_SERVICES_DISCOVERED) {
                    return;
                }
                //onEnableWriteToDevice回调后，方可使用write等功能操作外设
                device.setNowCallbackStatus(true);
                // Resetting the attempt count lets a later connection start discovery from zero.
                device.setDiscoverServiceNum(0);
                device.setBluetoothGatt(gatt1);
                // prepareNotifyChannel must run before handleDiscoveryService, which reads the
                // UUID map the subclass builds here.
                prepareNotifyChannel(gatt1, device);
                handleDiscoveryService(macAdress);
            }
        });
    }

    /**
     * 数据回调
     * @param gatt
     * @param characteristic
     * @param status
     */
    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, int status) {
        // 读取到的数据交由onCharacteristicChanged处理
        if(BluetoothGatt.GATT_SUCCESS == status) {
            //获取数据成功
            onCharacteristicChanged(gatt, characteristic);
        }
    }

    /**
     * CHARACTERISTIC_WRITE_UUID 写回调
     * @param gatt
     * @param characteristic
     * @param status
     */
    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, int status) {

    }

    /**
     * CHARACTERISTIC_NOTIFY_UUID 数据回调
     * @param gatt
     * @param characteristic
     */
    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic) {
        // Reads with GATT_SUCCESS are routed here from onCharacteristicRead, so reads and
        // notifications reach the listener the same way.
        final String macAdress = gatt.getDevice().getAddress();
        // Values from a GATT whose address differs from the held device's MAC are dropped.
        if (!checkEnableController() || !macAdress.equalsIgnoreCase(device.getMacAddress())) {
            return;
        }
        final byte[] value;
        // A non-empty key passes the value through Utils.decrypt; otherwise the raw bytes are
        // delivered.
        if (encryptDecryptKey != null && encryptDecryptKey.length > 0) {
            value = Utils.decrypt(characteristic.getValue(), encryptDecryptKey);
        } else {
            value = characteristic.getValue();
        }
        if (dataChangeCallBack == null) {
            return;
        }
        // Without main-thread delivery, the listener runs on the thread that delivered the GATT
        // callback.
        if (callbackInMainThread && controllerHandler != null) {
            controllerHandler.post(new Runnable() {
                @Override
                public void run() {
                    dataChangeCallBack.onDataToApp(value, characteristic.getUuid(), macAdress);
                }
            });
        } else {
            dataChangeCallBack.onDataToApp(value, characteristic.getUuid(), macAdress);
        }
    }

    private void registerDeviceStatusReceiver() {
        // Listens for adapter on/off and ACL link events for any device; onReceive narrows the ACL
        // events to the held device.
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        context.registerReceiver(deviceStatusReceiver, filter);
    }

    /**
     * 注销设备连接状态广播
     */
    public void unRegisterDeviceStatusReceiver() {
        // Nulling the field makes a second call a no-op.
        if (deviceStatusReceiver != null) {
            context.unregisterReceiver(deviceStatusReceiver);
            deviceStatusReceiver = null;
        }
    }

    /**
     * 监听系统蓝牙开关和设备ACL连接状态
     */
    private BroadcastReceiver deviceStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            boolean isSwitchedBySystem = BluetoothAdapter.ACTION_STATE_CHANGED.equals(action);

            BluetoothDevice bluetoothDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            LogUtils.i(TAG, BleConstanst.BLE_FLOW_KEY_CONNECT, "onReceive action:" + action + " bluetoothDevice:" + bluetoothDevice);
            String addr = bluetoothDevice != null ? bluetoothDevice.getAddress() : null;
            boolean isTargetDev = device != null && !TextUtils.isEmpty(addr) && addr.equalsIgnoreCase(device.getMacAddress());
            // Adapter state changes always pass; ACL events pass only for the held device's MAC,
            // which also guarantees device is non-null in those cases.
            if (!isSwitchedBySystem && !isTargetDev) {
                return;
            }

            switch (action) {
                case BluetoothAdapter.ACTION_STATE_CHANGED:
                    // A missing extra gives 0, which matches neither case below.
                    int blueState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                    switch (blueState) {
                        case BluetoothAdapter.STATE_OFF:
                            LogUtils.e(TAG, BleConstanst.BLE_FLOW_KEY_CONNECT, "onReceive  手机蓝牙关闭 isTargetDev:" + isTargetDev);
                            // Reports the off state through onBleSwitchedBySystem before any
                            // teardown.
                            checkSystemBle(true, true);
                            // 设备不存在时无需做后续操作
                            if (device == null) {
                                return;
                            }
                            // Teardown order: timers and handler posts first, then the scan
                            // reconnect, the link and the GATT, then the status reset and a
                            // disconnected report.
                            clearTimerTask();
                            device.stopScanReconnect();
                            device.disconnect();

                            device.closeDevice();

                            // 恢复设备状态
                            device.resetDeviceStatus();
                            updateDeviceState(BleDevice.STATE_DISCONNECTED);
                            break;
                        case BluetoothAdapter.STATE_ON:
                            LogUtils.e(TAG, BleConstanst.BLE_FLOW_KEY_CONNECT, "onReceive  手机蓝牙开启 isTargetDev:" + isTargetDev);
                            // Only the on state is reported; no reconnect is started here.
                            checkSystemBle(true, true);
                            if (device != null && device.getConnectMode() == BleDevice.CONNECT_MODE_AUTOCONNECT) {
                            }
                            break;
                        default:
                            break;
                    }

                    break;
                case BluetoothDevice.ACTION_ACL_CONNECTED:
                    LogUtils.e(TAG, BleConstanst.BLE_FLOW_KEY_CONNECT, "onReceive "+addr+"  配对设备已和系统连接上");
                    device.setConnectedSystem(true);
                    break;
                case BluetoothDevice.ACTION_ACL_DISCONNECTED:
                    LogUtils.e(TAG, BleConstanst.BLE_FLOW_KEY_CONNECT, "onReceive "+addr+"  配对设备已和系统断开");
                    device.setConnectedSystem(false);
                    break;
                default:
                    break;
            }

        }
    };
}
