package com.belnolix.devicelib.broadcastingscale.api.interfaces;

import com.belnolix.devicelib.broadcastingscale.api.entity.DeviceState;

/**
 * Receives connection state changes for scales found by scanning, keyed by the scale's Bluetooth
 * MAC address.
 */
public interface DeviceStateChangeCallback {
    /**
     * 扫描到的秤的连接状态变化回调接口
     *
     * @param mac   秤的蓝牙mac地址
     * @param state 新的连接状态
     */
    public void onStateChange(String mac, DeviceState state);
}
