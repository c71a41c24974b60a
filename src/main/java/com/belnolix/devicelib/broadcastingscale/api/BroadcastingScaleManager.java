/*
 * Tracks one broadcasting scale by MAC address without a connection: bind starts a filtered BLE
 * scan, findDevice passes matching advertisements to the Decoder, and the Decoder reports back
 * through onMeasureData. Each packet marks the scale Connected and refreshes a timestamp, while a
 * one-thread scheduled timer reports Disconnected once packets stop for the timeout. Stable
 * readings go to weigh listeners once per measuring number. State changes and system Bluetooth
 * events go through the main-thread Handler when one exists and main-thread delivery is on,
 * otherwise through BleTimerUtil. Call init before bind, and reset to drop all listeners.
 */
package com.belnolix.devicelib.broadcastingscale.api;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.belnolix.devicelib.base.control.entity.BluetoothBean;
import com.belnolix.devicelib.base.control.interfaces.BleScanCallBack;
import com.belnolix.devicelib.base.control.interfaces.CheckSystemBleCallback;
import com.belnolix.devicelib.base.control.manage.BleScanner;
import com.belnolix.devicelib.broadcastingscale.api.entity.DeviceState;
import com.belnolix.devicelib.broadcastingscale.api.interfaces.DeviceStateChangeCallback;
import com.belnolix.devicelib.broadcastingscale.api.interfaces.OnWeighResultListener;
import com.belnolix.devicelib.broadcastingscale.protocol.codec.Decoder;
import com.belnolix.devicelib.broadcastingscale.protocol.entity.MeasureData;
import com.belnolix.devicelib.broadcastingscale.protocol.interfaces.OnDecodeListener;
import com.belnolix.devicelib.utils.Utils;
import com.belnolix.devicelib.utils.timerEvent.BleMarco.BleMsgWhat;
import com.belnolix.devicelib.utils.timerEvent.BleMarco.BleOpEvent;
import com.belnolix.devicelib.utils.timerEvent.BleTimerUtil;
import com.belnolix.devicelib.utils.timerEvent.TimerEventCallback;
import com.belnolix.devicelib.utils.timerEvent.TimerEventType;

import java.util.concurrent.CopyOnWriteArraySet;
import java.util.Set;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class BroadcastingScaleManager implements CheckSystemBleCallback, BleScanCallBack, OnDecodeListener<String> {
    private final static String TAG = BroadcastingScaleManager.class.getSimpleName();
    private boolean debug = true;
    /**
     * Both the timer period and the silence limit; with 8000 ms a scale can go silent for up to
     * about 16 s before it is reported disconnected, because a check just before the limit passes
     * and the next check comes a full period later.
     */
    private final static long TIMEOUT_IN_MILLIS_MIN = 8 * 1000;
    protected Set<CheckSystemBleCallback> checkSystemBleCallbackSet = new CopyOnWriteArraySet<>();
    protected CopyOnWriteArraySet<DeviceStateChangeCallback> deviceStateSet = new CopyOnWriteArraySet<>();
    protected String mac = null;
    protected BleScanner bleScanner = new BleScanner();
    protected Decoder decoder = new Decoder();
    private DeviceState deviceState = DeviceState.Disconnected;
    /**
     * Measuring number of the last reported stable reading; null until one arrives, and left
     * untouched by unbind and reset.
     */
    private Integer measuringNumber;
    /**
     * Time in ms of the last decoded packet; 0 until one arrives.
     */
    private long updateTimeStamp;
    private long timeoutInMillis = TIMEOUT_IN_MILLIS_MIN;

    protected Set<OnWeighResultListener> onWeighResultListenerSet = new CopyOnWriteArraySet<>();
    protected Handler handler = null;

    protected boolean callbackInMainThread = true;

    private ScheduledThreadPoolExecutor scheduledThreadPoolExecutor;

    public BroadcastingScaleManager() {
        decoder.setOnDecodeListener(this);

        // The Handler exists only when the manager is built on the main thread; otherwise every
        // posted callback goes through BleTimerUtil even with callbackInMainThread set.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            handler = new Handler(Looper.myLooper());
        }
    }

    public boolean registerCheckSystemBleCallback(CheckSystemBleCallback checkSystemBleCallback) {
        if (checkSystemBleCallback != null)
            return checkSystemBleCallbackSet.add(checkSystemBleCallback);

        return false;
    }

    public boolean unregisterCheckSystemBleCallback(CheckSystemBleCallback checkSystemBleCallback) {
        if (checkSystemBleCallback != null)
            return checkSystemBleCallbackSet.remove(checkSystemBleCallback);

        return false;
    }

    public synchronized boolean registerStateChangeCallback(DeviceStateChangeCallback stateChangeCallback) {
        if (stateChangeCallback != null)
            return deviceStateSet.add(stateChangeCallback);

        return false;
    }

    public synchronized boolean unregisterStateChangeCallback(DeviceStateChangeCallback stateChangeCallback) {
        if (stateChangeCallback != null)
            return deviceStateSet.remove(stateChangeCallback);

        return false;
    }

    public DeviceState getDeviceState() {
        return deviceState;
    }


    public boolean isCallbackInMainThread() {
        return callbackInMainThread;
    }

    public void setCallbackInMainThread(boolean callbackInMainThread) {
        this.callbackInMainThread = callbackInMainThread;
        // Keeps the scanner's delivery-thread choice in step with this manager's.
        bleScanner.setCallbackInMainThread(callbackInMainThread);
    }

    public synchronized boolean registerOnWeighResultListener(OnWeighResultListener onWeighResultListener) {
        if (onWeighResultListener != null)
            return onWeighResultListenerSet.add(onWeighResultListener);

        return false;
    }

    public synchronized boolean unregisterOnWeighResultListener(OnWeighResultListener onWeighResultListener) {
        if (onWeighResultListener != null)
            return onWeighResultListenerSet.remove(onWeighResultListener);

        return false;
    }

    /**
     * Registers this manager for the scanner's Bluetooth on/off events; reset undoes it, so init
     * must run again after reset before those events reach this manager's callbacks.
     */
    public void init() {
        bleScanner.registerCheckSystemBleCallback(this);
        bleScanner.init();
    }

    /**
     * An invalid MAC returns false and starts no scan or timer, but it still replaces the stored
     * MAC, so the manager then matches no device.
     */
    public boolean bind(String mac) {
        boolean ret = Utils.isMac(mac);
        // Unbinding first reports the old scale disconnected while this.mac still holds its
        // address, and stops its scan and timer.
        if (Utils.isMac(this.mac)) {
            unbind();
        }
        this.mac = mac;
        if (ret) {
            bleScanner.setMacToMatch(mac);
            bleScanner.startScan(this);
            // A fresh executor is made for each bind, and unbind shuts it down through stopTimer,
            // so timers from earlier binds do not keep running.
            scheduledThreadPoolExecutor = new ScheduledThreadPoolExecutor(1);
            scheduledThreadPoolExecutor.scheduleAtFixedRate(timeoutRunnable, timeoutInMillis, timeoutInMillis, TimeUnit.MILLISECONDS);
        }
        return ret;
    }

    public void unbind() {
        stopTimer();
        bleScanner.stopScan();
        // The unbound scale is reported disconnected, so the next bound one starts from there.
        notifyDeviceState(mac, DeviceState.Disconnected);
        // Cleared only after the notification, because notifyDeviceState drops any MAC that does
        // not match this.mac.
        mac = null;
    }

    @Override
    public void onBleSwitchedBySystem(boolean switchOn) {
        if (debug) Log.i(TAG, "onBleSwitchedBySystem switchOn:" + switchOn);
        // Bluetooth off reports the bound scale disconnected at once rather than after the
        // timeout; switching on leaves the state alone until packets arrive.
        if (!switchOn) {
            notifyDeviceState(mac, DeviceState.Disconnected);
        }
        invokeCheckSystemBleCallback(true, switchOn);

    }

    @Override
    public void onRequestSwitchOnBle(String mac) {
        // Forwarded as a request event; listeners receive this manager's bound MAC, read when the
        // callback runs, not the mac argument.
        invokeCheckSystemBleCallback(false, false);
    }

    @Override
    public void findDevice(BluetoothBean bluetoothBean) {
        // Drops empty results and any device other than the bound one, with the address compared
        // without case.
        if (bluetoothBean == null || bluetoothBean.getBleDevice() == null || bluetoothBean.getScanRecord() == null || !isTargetDev(bluetoothBean.getBleDevice().getAddress())) {
            return;
        }

        if (debug) Log.i(TAG, "findDevice target dev:" + bluetoothBean.getBleDevice());
        // The constructor made this manager the Decoder's listener, so decoded data comes back
        // through onMeasureData.
        decoder.decode(bluetoothBean.getBleDevice().getAddress(), bluetoothBean.getScanRecord());
    }

    @Override
    public void onMeasureData(String mac, boolean isStableData, MeasureData measureData) {
        if (debug) Log.i(TAG, "onMeasureData mac:" + mac + " measureData:" + measureData);
        // Any packet, stable or not, counts as a sign of life for the timeout check and marks the
        // scale Connected.
        updateTimeStamp = System.currentTimeMillis();
        notifyDeviceState(mac, DeviceState.Connected);
        if (isStableData) {
            // Stable packets are reported only when their measuring number differs from the last
            // reported one: stable packets numbered 5, 5, 6 report the first 5 and then 6.
            if (measuringNumber == null || measureData.getMeasuringNumber() != measuringNumber) {
                measuringNumber = measureData.getMeasuringNumber();
                // Weigh results are delivered on the calling thread, without the Handler or
                // BleTimerUtil used for state changes.
                notifyWeighResult(mac, measureData);
            }
        }
    }

    /**
     * Leaves the manager with no bound MAC, no scan, no timer and no listeners; init is needed
     * again before system Bluetooth events arrive.
     */
    public void reset() {
        unbind();
        bleScanner.unregisterCheckSystemBleCallback(this);
        bleScanner.reset();
        checkSystemBleCallbackSet.clear();
        deviceStateSet.clear();
        onWeighResultListenerSet.clear();
    }

    private void stopTimer() {
        if(scheduledThreadPoolExecutor != null) {
            if(!scheduledThreadPoolExecutor.isShutdown()) {
                // shutdownNow cancels the periodic timeoutRunnable; setting the field to null lets
                // the next bind create its own executor.
                scheduledThreadPoolExecutor.shutdownNow();
                scheduledThreadPoolExecutor = null;
            }
        }
    }

    private boolean isTargetDev(String mac) {
        if (!Utils.isMac(mac)) {
            return false;
        }

        // equalsIgnoreCase returns false when no MAC is bound, so no device matches then.
        return mac.equalsIgnoreCase(this.mac);
    }

    private void invokeCheckSystemBleCallback(final boolean switchedBySystem, final boolean switchOn) {
        for (final CheckSystemBleCallback checkSystemBleCallback : checkSystemBleCallbackSet) {
            if (checkSystemBleCallback == null)
                continue;
            // post to the main thread handler when available, otherwise deliver via the timer util
            if (callbackInMainThread && handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (checkSystemBleCallback == null) {
                            return;
                        }
                        if (switchedBySystem) {
                            checkSystemBleCallback.onBleSwitchedBySystem(switchOn);
                        } else {
                            // A request event is forwarded only with switchOn false, which is how
                            // onRequestSwitchOnBle calls this method.
                            if (!switchOn) {
                                checkSystemBleCallback.onRequestSwitchOnBle(mac);
                            }
                        }
                    }
                });
            } else {
                // The TimerEventType records which of the two system events this is, along with
                // the bound MAC.
                BleTimerUtil.startTimerMsg(new TimerEventType(BleMsgWhat.BLE_SCAN_DEVICE_EVT, switchedBySystem ? BleOpEvent.BLE_OP_SWITCHED_BY_SYSTEM_EVT : BleOpEvent.BLE_OP_REQUEST_SWITCH_ON_BLE_EVT, mac), 0, false, new TimerEventCallback() {
                    @Override
                    public void onTimeCallback() {
                        if (checkSystemBleCallback == null) {
                            return;
                        }

                        if (switchedBySystem) {
                            checkSystemBleCallback.onBleSwitchedBySystem(switchOn);
                        } else {
                            if (!switchOn) {
                                checkSystemBleCallback.onRequestSwitchOnBle(mac);
                            }
                        }
                    }
                });
            }
        }
    }

    private synchronized void notifyDeviceState(String mac, final DeviceState deviceState) {
        // Callbacks fire only on a real change for the bound scale: packets from other MACs and
        // repeats of the current state are dropped, so repeated timeouts report Disconnected once.
        if (!isTargetDev(mac) || this.deviceState == deviceState) {
            return;
        }
        // The state is updated before callbacks are queued, and each queued callback carries the
        // state of this change, so a later change cannot alter what an earlier callback reports.
        this.deviceState = deviceState;
        for (final DeviceStateChangeCallback deviceStateChangeCallback : deviceStateSet) {
            if (deviceStateChangeCallback == null)
                continue;

            if (callbackInMainThread && handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        deviceStateChangeCallback.onStateChange(mac, deviceState);
                    }
                });
            } else {
                BleTimerUtil.startTimerMsg(new TimerEventType(BleMsgWhat.BLE_RE_CONNECT_EVT, BleOpEvent.BLE_OP_CONNECT_CHECK_EVT, mac), 0, false, new TimerEventCallback() {
                    @Override
                    public void onTimeCallback() {
                        deviceStateChangeCallback.onStateChange(mac, deviceState);
                    }
                });
            }
        }
    }

    private void notifyWeighResult(String mac, MeasureData measureData) {
        // Listeners are called one after another; CopyOnWriteArraySet iteration lets them register
        // or unregister during the loop without breaking it.
        for (OnWeighResultListener onWeighResultListener : onWeighResultListenerSet) {
            if (onWeighResultListener == null)
                continue;

            onWeighResultListener.onWeighResult(mac, measureData);
        }
    }

    /**
     * Run every timeoutInMillis by the executor from bind. Example: with the last packet at t=1000
     * ms, the check at 8000 sees 7000 < 8000 and returns, and the check at 16000 sees 15000 and
     * reports Disconnected.
     */
    private Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            if (debug)
                Log.i(TAG, "timeoutRunnable. mac:" + mac + " updateTimeStamp:" + updateTimeStamp + " current stamp:" + System.currentTimeMillis());
            if (System.currentTimeMillis() - updateTimeStamp < timeoutInMillis) {
                return;
            }

            if (debug)
                Log.i(TAG, "timeoutRunnable. mac:" + mac + " timeout");

            notifyDeviceState(mac, DeviceState.Disconnected);
        }
    };
}
