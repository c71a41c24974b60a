package com.belnolix.devicelib.base.control.interfaces;

/**
 * 检查系统蓝牙状态的回调
 */

public interface CheckSystemBleCallback {
    /**
     * 系统蓝牙被系统本身修改回调通知
     * @param isOn  系统蓝牙的状态
     */
    void onBleSwitchedBySystem(boolean isOn);

    /**
     * 请求打开系统蓝牙回调通知
     * @param macToMatch  待连接设备的mac地址
     */
    void onRequestSwitchOnBle(String macToMatch);
}
