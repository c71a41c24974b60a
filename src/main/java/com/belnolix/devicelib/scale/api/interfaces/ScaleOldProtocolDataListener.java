package com.belnolix.devicelib.scale.api.interfaces;

import com.belnolix.devicelib.scale.protocol.entity.BHistoryDataInfo;
import com.belnolix.devicelib.scale.protocol.entity.BUserFatInfo;

/**
 * Description: 获取秤的返回数据(旧协议)
 */
public interface ScaleOldProtocolDataListener {

    /**
     * 称数据返回（旧）
     *
     * @param mac       设备地址
     * @param data      脂肪数据
     */
    void onFatDataChange(String mac, BUserFatInfo data);

    /**
     * historyData
     *
     * @param mac       设备地址
     * @param hisdata   历史数据
     */
    void onHistoryDataChange(String mac, BHistoryDataInfo hisdata);

    /**
     * The weight of the scale is stable
     *
     * @param mac    设备地址
     * @param weight stable weight
     */
    void onStableWeightData(String mac, double weight);

}
