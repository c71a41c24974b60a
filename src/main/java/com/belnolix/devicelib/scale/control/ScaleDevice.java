/*
 * Supplies the scale's table of Bluetooth UUID pairs, building it once into the inherited uuidMap
 * field and returning that same map on every later call.
 */
package com.belnolix.devicelib.scale.control;

import com.belnolix.devicelib.base.control.entity.BleDevice;
import com.belnolix.devicelib.base.control.entity.DeviceUUID;

import java.util.HashMap;
import java.util.Map;

public class ScaleDevice extends BleDevice {


    @Override
    public Map<String, DeviceUUID> getUUIDMap() {
        if (uuidMap == null) {
            uuidMap = new HashMap<>();
            // Each key names both 16-bit IDs it holds; for example, ID_FD00_FD19 pairs fd00 and
            // fd19, each widened to the standard Bluetooth base UUID form.
            uuidMap.put("ID_FD00_FD19", new DeviceUUID("0000fd00-0000-1000-8000-00805f9b34fb",
                    "0000fd19-0000-1000-8000-00805f9b34fb"));
            uuidMap.put("ID_FD00_FD1A", new DeviceUUID("0000fd00-0000-1000-8000-00805f9b34fb",
                    "0000fd1a-0000-1000-8000-00805f9b34fb"));
            uuidMap.put("ID_FC00_FC22", new DeviceUUID("0000fc00-0000-1000-8000-00805f9b34fb",
                    "0000fc22-0000-1000-8000-00805f9b34fb"));
            uuidMap.put("ID_FC00_FC23", new DeviceUUID("0000fc00-0000-1000-8000-00805f9b34fb",
                    "0000fc23-0000-1000-8000-00805f9b34fb"));
        }
        return uuidMap;
    }
}
