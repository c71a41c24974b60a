package com.belnolix.devicelib.heartrate.api.interfaces;

import com.belnolix.devicelib.base.protocol.entity.RTHeartRate;

/**
 * 通知实时心率的接口
 */
public interface RealTimeDataListener {

    /**
     * 返回设备采集到的实时数据。
     *
     * @param mac    设备mac地址
     * @param object RTHeartRate对象
     */
    void onRealTimeData(String mac, RTHeartRate object);

}
