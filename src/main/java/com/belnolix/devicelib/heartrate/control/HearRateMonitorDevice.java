/*
 * Supplies the strap's table of named service and characteristic pairs; it builds the table on the
 * first request and returns the same map after that.
 */
package com.belnolix.devicelib.heartrate.control;

import com.belnolix.devicelib.base.control.entity.BleDevice;
import com.belnolix.devicelib.base.control.entity.DeviceUUID;

import java.util.HashMap;
import java.util.Map;

/**
 * 运动心率带设备对象
 */

public class HearRateMonitorDevice extends BleDevice {

    @Override
    public Map<String, DeviceUUID> getUUIDMap() {
        if(uuidMap == null){
            uuidMap = new HashMap<String, DeviceUUID>();
            // The standard Bluetooth Heart Rate service and Heart Rate Measurement characteristic,
            // which carry the real-time readings.
            uuidMap.put("ID_180D_2A37",new DeviceUUID("0000180d-0000-1000-8000-00805f9b34fb","00002a37-0000-1000-8000-00805f9b34fb"));
            // FC20 carries history packets, and FC21 is the key the protocol writes its replies
            // to.
            uuidMap.put("ID_FC00_FC20",new DeviceUUID("0000fc00-0000-1000-8000-00805f9b34fb","0000fc20-0000-1000-8000-00805f9b34fb"));
            uuidMap.put("ID_FC00_FC21",new DeviceUUID("0000fc00-0000-1000-8000-00805f9b34fb","0000fc21-0000-1000-8000-00805f9b34fb"));
        }

        return uuidMap;
    }
}
