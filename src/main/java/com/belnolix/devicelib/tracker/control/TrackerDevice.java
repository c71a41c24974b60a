/*
 * Supplies the tracker's table of BLE UUID pairs, keyed by short string ids, and builds it lazily
 * in the inherited uuidMap field on the first request.
 */
package com.belnolix.devicelib.tracker.control;

import com.belnolix.devicelib.base.control.entity.BleDevice;
import com.belnolix.devicelib.base.control.entity.DeviceUUID;

import java.util.HashMap;
import java.util.Map;

public class TrackerDevice extends BleDevice {
    @Override
    public Map<String, DeviceUUID> getUUIDMap(){
        // The map is filled only while uuidMap is null, so once it is set this method returns it
        // without rebuilding.
        if (uuidMap == null) {
            uuidMap = new HashMap<>();
            // Each key names the two 16-bit ids in its UUIDs; for example, ID_FD00_FD19 pairs
            // first UUID 0000fd00-… with second UUID 0000fd19-….
            uuidMap.put("ID_180D_2A37", new DeviceUUID("0000180d-0000-1000-8000-00805f9b34fb", "00002a37-0000-1000-8000-00805f9b34fb"));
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
