/*
 * Supplies the Bluetooth UUID table for a cadence device by filling the inherited map on the first
 * request and returning that same map afterwards.
 */
package com.belnolix.devicelib.cadence.control;

import com.belnolix.devicelib.base.control.entity.BleDevice;
import com.belnolix.devicelib.base.control.entity.DeviceUUID;

import java.util.HashMap;
import java.util.Map;

public class CadenceDevice extends BleDevice
{
    @Override
    public Map<String, DeviceUUID> getUUIDMap() {
        // Later calls find the map already set and reuse it.
        if (uuidMap == null) {
            uuidMap = new HashMap();
            uuidMap.put("ID_1816_2A5B", new DeviceUUID("00001816-0000-1000-8000-00805f9b34fb", "00002a5b-0000-1000-8000-00805f9b34fb" ));
        }
        return uuidMap;
    }
}
