package com.belnolix.devicelib.armband.api.interfaces;

import com.belnolix.devicelib.armband.api.entity.StepFrequencyEntity;
import com.belnolix.devicelib.base.protocol.entity.RTHeartRate;

/**
 * 实时数据接口
 */
public interface RealTimeDataListener {

    /**
     * 接受实时心率数据回调
     * @param data 实时心率
     */
    void onRealTimeHeartRateData(RTHeartRate data);

    /**
     * 接受实时测量步频数据回调
     * @param data 实时步频
     */
    void onRealTimeStepFrequencyData(StepFrequencyEntity data);

    /**
     * 电量回调
     * @param batteryLevel 电量
     */
    void onGotBatteryLevel(int batteryLevel);
}
