/*
 * Runs a Bluetooth LE scan through BluetoothAdapter.startLeScan and hands each accepted result to
 * a single BleScanCallBack, filtering either by a target MAC or by name prefixes per DeviceType.
 * It also listens for system Bluetooth on/off broadcasts, tells the registered
 * CheckSystemBleCallback listeners, and restarts the scan when Bluetooth comes back on while a
 * scan callback is still set. Results and notifications go either through a main-thread Handler or
 * through BleTimerUtil, depending on callbackInMainThread and on whether the scanner was built on
 * the main thread. The usual order is init, filters, startScan, stopScan, then reset.
 */
package com.belnolix.devicelib.base.control.manage;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.belnolix.devicelib.FitBleKit;
import com.belnolix.devicelib.base.control.entity.BluetoothBean;
import com.belnolix.devicelib.base.control.interfaces.BleScanCallBack;
import com.belnolix.devicelib.base.control.interfaces.CheckSystemBleCallback;
import com.belnolix.devicelib.base.entity.DeviceType;
import com.belnolix.devicelib.utils.BleConstanst;
import com.belnolix.devicelib.utils.BluetoothUtils;
import com.belnolix.devicelib.utils.LogUtils;
import com.belnolix.devicelib.utils.Utils;
import com.belnolix.devicelib.utils.timerEvent.BleMarco.BleMsgWhat;
import com.belnolix.devicelib.utils.timerEvent.BleMarco.BleOpEvent;
import com.belnolix.devicelib.utils.timerEvent.BleTimerUtil;
import com.belnolix.devicelib.utils.timerEvent.TimerEventCallback;
import com.belnolix.devicelib.utils.timerEvent.TimerEventType;

import java.util.concurrent.CopyOnWriteArraySet;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class BleScanner implements BluetoothAdapter.LeScanCallback {

    private static final String TAG = BleScanner.class.getSimpleName();
    /**
     * 默认搜索15秒
     */
    private static final int SCAN_DURATION = 15000;
    /**
     * 默认低功耗搜索2秒，再搜索
     */
    private static final int SCAN_RE_SACN_TIME = 2000;

    /**
     * Fetched lazily by the first startScan that passes its checks, and stays null until then,
     * which stopScan uses to tell that no scan was ever started.
     */
    private BluetoothAdapter bluetoothAdapter;
    /**
     * Non-null only when the scanner is constructed on the main thread; while null, every callback
     * goes through BleTimerUtil whatever callbackInMainThread says.
     */
    private Handler handler = null;

    /**
     * 是否搜索返回已经连接的设备列表
     */
    private boolean returnBondedDevices = false;

    /**
     * 需要过滤的mac地址
     */
    private String macToMatch;

    /**
     * 需要过滤的设备名称的hashtable
     * key:设备类型，value:名称（String[]） 如：key->tracker, value->Dongle,Boom,OneTracker
     */
    private Map<DeviceType, String[]> devTypeDevNameMap = new Hashtable<>();

    /**
     * Holds one scan receiver at a time: startScan replaces it and stopScan clears it. A non-null
     * value also marks that the scan should restart when Bluetooth turns back on.
     */
    private BleScanCallBack scanCallBack;
    /**
     * The copy-on-write set lets checkSystemBle iterate while listeners are added or removed from
     * other threads.
     */
    protected Set<CheckSystemBleCallback> checkSystemBleCallbackSet = new CopyOnWriteArraySet<>();

    /**
     * 设置回调函数是否是在主线程
     */
    private boolean callbackInMainThread = true;

    /**
     * 初始化
     */
    public BleScanner() {
        initHandler();
    }

    /**
     * 初始化
     * @param returnBondedDevices 是否允许返回已经连接的蓝牙设备的列表
     */
    public BleScanner(boolean returnBondedDevices) {
        this.returnBondedDevices = returnBondedDevices;

        initHandler();
    }

    /**
     * 注册系统蓝牙状态监听
     */
    public void init() {
        // A null context from FitBleKit skips registration.
        registerSystemBleStatusReceiver(FitBleKit.getInstance().getContext());
    }

    /**
     * 释放相关资源资源
     */
    public void reset() {
        // Clearing the target MAC and the name filters means a later scan reports every device
        // unless new filters are set.
        unregisterSystemBleStatusReceiver(FitBleKit.getInstance().getContext());

        setMacToMatch(null);
        clearNameFilter();
        stopScan();
    }

    public boolean isCallbackInMainThread() { return callbackInMainThread; }

    public void setCallbackInMainThread(boolean callbackInMainThread) {
        this.callbackInMainThread = callbackInMainThread;
    }

    public boolean registerCheckSystemBleCallback(CheckSystemBleCallback checkSystemBleCallback) {
        if (checkSystemBleCallback != null) {
            // Returns false for null and for a listener already in the set.
            return checkSystemBleCallbackSet.add(checkSystemBleCallback);
        }

        return false;
    }

    public boolean unregisterCheckSystemBleCallback(CheckSystemBleCallback checkSystemBleCallback) {
        if (checkSystemBleCallback != null) {
            return checkSystemBleCallbackSet.remove(checkSystemBleCallback);
        }

        return false;
    }

    protected void registerSystemBleStatusReceiver(Context context) {
        if (context == null)
            return;

        //注册蓝牙状态监听广播
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        // Registered on the application context, so the receiver is not bound to the lifetime of
        // whatever context was passed in.
        context.getApplicationContext().registerReceiver(deviceStatusReceiver, intentFilter);
    }

    protected void unregisterSystemBleStatusReceiver(Context context) {
        if (context != null) {
            context.getApplicationContext().unregisterReceiver(deviceStatusReceiver);
        }
    }

    protected void initHandler() {
        // The Handler is created only when this runs on the main looper, so a scanner constructed
        // on a worker thread keeps handler null.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            handler = new Handler(Looper.myLooper());
        }
    }

    private BroadcastReceiver deviceStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            switch (action) {
                case BluetoothAdapter.ACTION_STATE_CHANGED:
                    // A missing extra gives 0, which matches neither case, and intermediate states
                    // such as turning on or off also fall through, so those broadcasts are
                    // ignored.
                    int blueState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);

                    switch (blueState) {
                        case BluetoothAdapter.STATE_OFF:
                            LogUtils.e(TAG, BleConstanst.BLE_FLOW_KEY_SCAN, "  手机蓝牙关闭");
                            // Both OFF and ON pass true, so listeners get onBleSwitchedBySystem
                            // with the adapter state read inside checkSystemBle, false after OFF
                            // and true after ON.
                            checkSystemBle(true);
                            break;
                        case BluetoothAdapter.STATE_ON:
                            LogUtils.e(TAG, BleConstanst.BLE_FLOW_KEY_SCAN, "  手机蓝牙开启");
                            checkSystemBle(true);
                            // The scan resumes only if a callback is still set; stopScan clears it
                            // even while Bluetooth is off, so a stopped scan is not restarted.
                            if (scanCallBack != null) {
                                bluetoothAdapter.startLeScan(BleScanner.this);
                            }
                            break;
                    }
                    break;
            }
        }
    };

    /**
     * 添加设备名称的过滤功能，允许过滤的设备名称，例如：Tracker设备，["Dongle", "Boom"]
     * @param devType
     * @param devNames
     */
    public void addNameFilter(DeviceType devType, String[] devNames) {
        // A later call for the same type replaces its names, and Hashtable throws
        // NullPointerException for a null type or a null array.
        devTypeDevNameMap.put(devType, devNames);
    }

    /**
     * 根据DeviceType删除某一类设备的过滤名称
     * @param devType
     */
    public void removeNameFilter(DeviceType devType) {
        devTypeDevNameMap.remove(devType);
    }

    /**
     * 清除名称过滤列表
     */
    public void clearNameFilter() {
        devTypeDevNameMap.clear();
    }

    /**
     * 获取取校验的Mac
     * @return
     */
    public String getMacToMatch() { return macToMatch; }

    /**
     * 设置待连接的mac地址
     * @param macToMatch  待连接的mac地址
     * @return 是否设置成功
     */
    public boolean setMacToMatch(String macToMatch) {
        // The value is stored even when Utils.isMac rejects it; onLeScan filters by MAC only while
        // that same check passes.
        this.macToMatch = macToMatch;

        return Utils.isMac(macToMatch);
    }

    public boolean isReturnBondedDevices() {
        return returnBondedDevices;
    }

    public void setReturnBondedDevices(boolean returnBondedDevices) {
        this.returnBondedDevices = returnBondedDevices;
    }

    @Override
    public void onLeScan(BluetoothDevice bluetoothDevice, int rssi, byte[] scanRecord) {
        // A valid target MAC takes precedence and the name filters are ignored while it is set.
        // With no MAC and an empty map every device is reported; otherwise only devices whose name
        // starts with a filter prefix are reported, tagged with that type.
        if (Utils.isMac(macToMatch)) {
            if (checkScanDeviceByMac(bluetoothDevice.getAddress())) {
                BluetoothBean bluetoothBean = new BluetoothBean(bluetoothDevice, rssi, scanRecord);
               foundDevice(bluetoothBean);
            }
        } else if (devTypeDevNameMap.isEmpty()) {                      //不允许过滤，直接搜索蓝牙设备
            BluetoothBean bluetoothBean = new BluetoothBean(bluetoothDevice, rssi, scanRecord);
           foundDevice(bluetoothBean);
        } else {                                                            //允许对名字过滤
            DeviceType devType = getDeviceType(bluetoothDevice.getAddress(), bluetoothDevice.getName());
            if (devType == null) {
                return;
            }

            BluetoothBean bluetoothBean = new BluetoothBean(bluetoothDevice, rssi, scanRecord, devType);
          foundDevice(bluetoothBean);
        }
    }

    /**
     * 汇报搜索到设备
     * @param bluetoothBean
     */
    private void foundDevice(final BluetoothBean bluetoothBean) {
        // Main-thread delivery needs both the flag and a handler; otherwise the result is queued
        // as a zero-delay timer event. scanCallBack is read when the event runs, so a stopScan in
        // between drops the result.
        if (!callbackInMainThread || handler == null) {
            BleTimerUtil.startTimerMsg(new TimerEventType(BleMsgWhat.BLE_SCAN_DEVICE_EVT, BleOpEvent.BLE_OP_SCANNED_DEV_EVT), 0, false, new TimerEventCallback() {
                @Override
                public void onTimeCallback() {
                    if (scanCallBack != null) {
                        scanCallBack.findDevice(bluetoothBean);
                    }
                }
            });
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (scanCallBack != null) {
                        scanCallBack.findDevice(bluetoothBean);
                    }
                }
            });
        }
    }

    /**
     * 检测系统是否被系统修改
     * @param switchedBySystem  系统状态是否被系统修改
     * @return
     */
    private boolean checkSystemBle(final boolean switchedBySystem) {
        Log.i(TAG, "checkSystemBle switchedBySystem:" + switchedBySystem + " checkSystemBleCallbackSet:" + checkSystemBleCallbackSet);
        BluetoothAdapter bleAdapter = BluetoothAdapter.getDefaultAdapter();
        // The adapter state is read once and captured, so every listener gets the same value even
        // if the state changes before delivery.
        final boolean ret = (bleAdapter != null && bleAdapter.isEnabled()) ? true : false;

        for (final CheckSystemBleCallback checkSystemBleCallback : checkSystemBleCallbackSet) {
            if (!callbackInMainThread || handler == null) {

                BleTimerUtil.startTimerMsg(new TimerEventType(BleMsgWhat.BLE_SCAN_DEVICE_EVT, (switchedBySystem ? BleOpEvent.BLE_OP_SWITCHED_BY_SYSTEM_EVT : BleOpEvent.BLE_OP_REQUEST_SWITCH_ON_BLE_EVT), macToMatch), 0, false, new TimerEventCallback() {
                    @Override
                    public void onTimeCallback() {
                        if (checkSystemBleCallback == null) {
                            return;
                        }

                        // With switchedBySystem false, as from startScan, a listener is told only
                        // when Bluetooth is off, asking it to switch on for macToMatch; when
                        // Bluetooth is on nothing is sent.
                        if (switchedBySystem) {
                            checkSystemBleCallback.onBleSwitchedBySystem(ret);
                        } else if (!ret) {
                            checkSystemBleCallback.onRequestSwitchOnBle(macToMatch);
                        }
                    }
                });
            } else {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (checkSystemBleCallback == null) {
                            return;
                        }

                        if (switchedBySystem) {
                            checkSystemBleCallback.onBleSwitchedBySystem(ret);
                        } else if (!ret) {
                            checkSystemBleCallback.onRequestSwitchOnBle(macToMatch);
                        }
                    }
                });
            }
        }

        // startScan relies on this value and starts no scan when it is false.
        return ret;
    }

    /**
     * 经过mac地址过滤扫描到的设备
     * @param macAddress 扫描到对应的mac地址，用于过滤出所要的mac
     * @return 扫描到的mac地址是否通过校验              true：通过校验；false:不符合要求
     */
    private boolean checkScanDeviceByMac(final String macAddress) {
        if (!TextUtils.isEmpty(macToMatch) && !TextUtils.isEmpty(macAddress)) {
            // The comparison ignores case, so a lowercase target matches an uppercase scanned
            // address.
            if(macToMatch.equalsIgnoreCase(macAddress)) {
                LogUtils.i(TAG, BleConstanst.BLE_FLOW_KEY_CONNECT, "扫描到过滤的设备 macToMatch==" + macToMatch);
                return true;
            }
        }
        return false;
    }

    /**
     * 开始扫描蓝牙设备
     *
     */
    public void startScan(BleScanCallBack scanCallBack) {

        // When Bluetooth is off or unavailable, listeners are asked to switch it on and the scan
        // is not started; this check runs even when the callback is null.
        if (!checkSystemBle(false)) {
            return;
        }

        if (scanCallBack != null) {
            this.scanCallBack = scanCallBack;

            if (bluetoothAdapter == null) {
                bluetoothAdapter = BluetoothUtils.getBluetoothAdapter();
            }

            // Bonded devices are fed through onLeScan with rssi 0 and no scan record before the
            // live scan starts, so the same MAC or name filter applies to them.
            if (returnBondedDevices) {          //返回已经连接的蓝牙设备
                Set<BluetoothDevice> bleBondedDevices = bluetoothAdapter.getBondedDevices();
                if (bleBondedDevices != null && bleBondedDevices.size() > 0) {
                    for (BluetoothDevice device : bleBondedDevices) {
                        BluetoothBean bluetoothBean = new BluetoothBean();
                        bluetoothBean.setBleDevice(device);
                        onLeScan(device, 0, null);
                    }
                }
            }

            // Calling startScan again replaces the callback and calls startLeScan again with this
            // same listener.
            bluetoothAdapter.startLeScan(this);
        }
    }

    /**
     * 停止扫描
     */
    public void stopScan() {
        // When Bluetooth is off there is no scan to stop: the callback is cleared and no listener
        // is asked to switch Bluetooth on.
        BluetoothAdapter bleAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bleAdapter == null || !bleAdapter.isEnabled()) {
            scanCallBack = null;
            return;
        }

        // The adapter is still null only if no startScan got past its checks, so there is no scan
        // to stop.
        if (bluetoothAdapter == null) {
            LogUtils.i(TAG, BleConstanst.BLE_FLOW_KEY_CONNECT, "扫描未开启，无需停止扫描");
            return;
        }

        // Clearing the callback first means results already queued to the handler or timer are
        // dropped when they run.
        scanCallBack = null;
        bluetoothAdapter.stopLeScan(this);
    }

    /**
     * Returns the type whose name list holds a prefix of devName. A null or empty MAC or name
     * gives null, and empty entries in a list are skipped.
     */
    private DeviceType getDeviceType(String macAddress, String devName) {
        DeviceType devType = null;

        if (TextUtils.isEmpty(macAddress) || TextUtils.isEmpty(devName)) {
            return devType;
        }

        for (DeviceType deviceTpye : devTypeDevNameMap.keySet()) {
            String[] names = devTypeDevNameMap.get(deviceTpye);
            if (names == null) {
                continue;
            }

            for (int i=0; i<names.length; i++) {
                if (TextUtils.isEmpty(names[i])) {
                    continue;
                }
                if (devName.startsWith(names[i])) {
                    devType = deviceTpye;
                    // The break leaves only the inner loop, so the outer loop goes on and a later
                    // matching type in the Hashtable's iteration order replaces an earlier one.
                    // For example, with prefix "Boom" under one type and "B" under another, a
                    // device named "Boom100" matches both, and the result is whichever type is
                    // visited last.
                    break;
                }
            }
        }

        return devType;
    }

}
