/*
 * Callback through which a caller receives each real-time heart rate reading as an RTHeartRate
 * object.
 */
package com.belnolix.devicelib.tracker.api.interfaces;

import com.belnolix.devicelib.base.protocol.entity.RTHeartRate;

/**
 * 实时心率回调
 */

public interface HeartRateValueListener {
    void onRTHeartRate(RTHeartRate rtHeartRate);
}
