package com.belnolix.devicelib.broadcastingscale.api.entity;

/**
 * @Desc 设备连接状态
 */
public enum DeviceState {
    /**
     * connected
     */
    Connected,
    /**
     * disconnected
     */
    Disconnected
}
