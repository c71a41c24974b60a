package com.belnolix.devicelib.base.control.interfaces;

import com.belnolix.devicelib.base.control.entity.BluetoothBean;

/**
 * 搜索蓝牙设备回调
 */
public interface BleScanCallBack {

    /**
     * 搜索到设备(该回调默认是在主线程中回调)
     * @param bluetoothBean
     */
    void findDevice(BluetoothBean bluetoothBean);
}
