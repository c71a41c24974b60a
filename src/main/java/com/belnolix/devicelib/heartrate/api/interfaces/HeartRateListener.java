/*
 * Callback interface for heart rate data: implementers receive one real-time reading at a time, or
 * a list of non-real-time readings.
 */
package com.belnolix.devicelib.heartrate.api.interfaces;

import com.belnolix.devicelib.base.protocol.entity.RTHeartRate;

import java.util.List;

public interface HeartRateListener {
    //实时心率数据
    void onRealTimeHeartRateValue(RTHeartRate realTimeHeartRate);
    //非实时心率数据
    void onHeartRateValueChange(List<RTHeartRate> NRTHeartRates);
}
