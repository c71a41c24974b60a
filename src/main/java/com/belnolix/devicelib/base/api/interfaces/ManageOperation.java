/*
 * Adds listener registration for Bluetooth switch, device state and device version events to
 * BaseOperation, plus a combined channel-ready check and control over whether callbacks run on the
 * main thread. Each register and unregister method reports its outcome as a boolean.
 */
package com.belnolix.devicelib.base.api.interfaces;

import com.belnolix.devicelib.base.control.interfaces.CheckSystemBleCallback;
import com.belnolix.devicelib.base.control.interfaces.DeviceStateChangeCallback;
import com.belnolix.devicelib.base.interfaces.BaseOperation;
import com.belnolix.devicelib.base.protocol.interfaces.GetDeviceVersionCallback;

public interface ManageOperation extends BaseOperation {

    /**
     * In Manager, false means the listener was null or already registered.
     */
    boolean registerStateChangeCallback(DeviceStateChangeCallback stateChangeCallback);

    boolean unregistStateChangeCallback(DeviceStateChangeCallback stateChangeCallback);

    boolean registerCheckSystemBleCallback(CheckSystemBleCallback checkSystemBleCallback);

    boolean unregisterCheckSystemBleCallback(CheckSystemBleCallback checkSystemBleCallback);

    boolean registerGetDeviceVersionCallback(GetDeviceVersionCallback getDeviceVersionCallback);

    boolean unregisterGetDeviceVersionCallback(GetDeviceVersionCallback getDeviceVersionCallback);

    /**
     * In Manager, true only when both the protocol's sync channel and "ID_180D_2A37" are open.
     */
    boolean isChannelOpened();

    boolean isCallbackInMainThread();

    void setCallbackInMainThread(boolean callbackInMainThread);
}
