package com.belnolix.devicelib.scale.api.interfaces;

import com.belnolix.devicelib.base.protocol.entity.ScaleStableData;

import java.util.List;

/**
 * Description: 获取秤的返回数据(新协议)
 */
public interface ScaleNewProtocolDataListener {


    /**
     * 稳定称重数据返回
     *
     * @param stableData 稳定称重数据
     */
    void onStableWeightData(ScaleStableData stableData);

    /**
     * 历史称重数据返回
     *
     * @param data 历史称重数据
     */
    void onHistoryWeightData(List<ScaleStableData> data);

    /**
     * 实时数据返回
     *
     * @param weight 实时体重
     */
    void onRealTimeData(float weight);
}
