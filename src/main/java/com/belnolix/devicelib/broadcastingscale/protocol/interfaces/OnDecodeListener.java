package com.belnolix.devicelib.broadcastingscale.protocol.interfaces;

import com.belnolix.devicelib.broadcastingscale.protocol.entity.MeasureData;

/**
 * 数据解码回调接口
 */
public interface OnDecodeListener<T> {

    /**
     * 数据解码结果回调接口
     *
     * @param tag            设备标识，例如ble的mac。
     * @param measureOrBroadcastData true:测量中的数据（0x01）; false:广播数据（0x00）。
     * @param measureData    称重数据
     */
    public void onMeasureData(T tag, boolean measureOrBroadcastData, MeasureData measureData);
}
