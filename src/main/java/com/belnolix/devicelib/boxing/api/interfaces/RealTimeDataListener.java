/*
 * Receives each device's parsed real-time punch records and battery level, keyed by its address.
 */
package com.belnolix.devicelib.boxing.api.interfaces;

import com.belnolix.devicelib.boxing.protocol.entity.RealTimeFistInfo;

public interface RealTimeDataListener {

    void onRealTimeFistData(String mac,RealTimeFistInfo realTimeFistInfo);
    void onGotBatteryLevel(String mac, int battery);
}
