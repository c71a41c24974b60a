package com.belnolix.devicelib.base.control.interfaces;

/**
 * 设备通讯的相关回调函数
 */

public interface DeviceStateChangeCallback {

    /**
     * 连接的设备 状态发生改变操作
     */
    void onStateChange(String macAddress, int state);

    /**
     * 是否允许修改设备参数
     * @param canWriteData
     */
    void onEnableWriteToDevice(String macAddress, boolean canWriteData);

}
