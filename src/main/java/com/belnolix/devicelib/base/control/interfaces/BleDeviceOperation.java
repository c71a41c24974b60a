package com.belnolix.devicelib.base.control.interfaces;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;

/**
 * 应用层通过此接口进行蓝牙具体连接
 */
public interface BleDeviceOperation {
    /**
     * 蓝牙具体连接在此处执行
     * @param device
     * @param callback
     * @return
     */
    BluetoothGatt connect(BluetoothDevice device, BluetoothGattCallback callback);
}
