package com.belnolix.devicelib.broadcastingscale.api.interfaces;

import com.belnolix.devicelib.broadcastingscale.protocol.entity.MeasureData;

/**
 * Receives decoded weighing results, keyed by the Bluetooth MAC address of the scale that sent
 * them.
 */
public interface OnWeighResultListener {
    /**
     * 称重结果数据回调接口
     *
     * @param mac            秤的蓝牙mac地址
     * @param measureData 称重结果数据
     */
    public void onWeighResult(String mac, MeasureData measureData);
}
