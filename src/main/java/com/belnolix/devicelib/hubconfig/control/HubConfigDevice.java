/*
 * Supplies the table of BLE service and characteristic UUIDs for this device type, keyed by a
 * string that joins the service's and characteristic's 16-bit short ids; the table is built once
 * into the inherited uuidMap field and handed back on every later call.
 */
package com.belnolix.devicelib.hubconfig.control;

import com.belnolix.devicelib.base.control.entity.BleDevice;
import com.belnolix.devicelib.base.control.entity.DeviceUUID;

import java.util.HashMap;
import java.util.Map;

public class HubConfigDevice extends BleDevice {

    @Override
    public Map<String, DeviceUUID> getUUIDMap() {
        // Built only on the first call; later calls return this same map object, with any changes
        // callers made to it.
        if (uuidMap == null) {
            uuidMap = new HashMap<>();
            // Each full UUID places the short id inside the Bluetooth base UUID; 180F/2A19 is the
            // standard Battery Service and Battery Level, and 180D/2A37 the Heart Rate Service and
            // Measurement.
            uuidMap.put("ID_180F_2A19", new DeviceUUID("0000180f-0000-1000-8000-00805f9b34fb", "00002a19-0000-1000-8000-00805f9b34fb"));
            uuidMap.put("ID_180D_2A37", new DeviceUUID("0000180d-0000-1000-8000-00805f9b34fb", "00002a37-0000-1000-8000-00805f9b34fb"));

            // Several keys share one service UUID, so each entry stands for one characteristic and
            // the service string repeats.
            uuidMap.put("ID_FD00_FD19", new DeviceUUID("0000fd00-0000-1000-8000-00805f9b34fb", "0000fd19-0000-1000-8000-00805f9b34fb"));
            uuidMap.put("ID_FD00_FD1A", new DeviceUUID("0000fd00-0000-1000-8000-00805f9b34fb", "0000fd1a-0000-1000-8000-00805f9b34fb"));

            uuidMap.put("ID_FC00_FC22", new DeviceUUID("0000fc00-0000-1000-8000-00805f9b34fb", "0000fc22-0000-1000-8000-00805f9b34fb"));
            uuidMap.put("ID_FC00_FC21", new DeviceUUID("0000fc00-0000-1000-8000-00805f9b34fb", "0000fc21-0000-1000-8000-00805f9b34fb"));
            uuidMap.put("ID_FC00_FC20", new DeviceUUID("0000fc00-0000-1000-8000-00805f9b34fb", "0000fc20-0000-1000-8000-00805f9b34fb"));

            uuidMap.put("ID_FD00_FD18", new DeviceUUID("0000fd00-0000-1000-8000-00805f9b34fb", "0000fd18-0000-1000-8000-00805f9b34fb"));
        }

        return uuidMap;
    }

}
