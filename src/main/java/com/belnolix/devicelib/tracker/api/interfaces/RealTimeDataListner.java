/*
 * Callback pair: one method receives real-time step, calorie and mileage readings, and the other
 * receives the battery level as an integer.
 */
package com.belnolix.devicelib.tracker.api.interfaces;

import com.belnolix.devicelib.tracker.api.entity.RealTimeData;

/**
 * 实时数据回调
 */

public interface RealTimeDataListner {
    void onRealTimeData(RealTimeData realTimeData);

    /**
     * 电量回调
     */
    void onGotBatteryLevel(int batteryLevel);
}
