/*
 * Supplies the band's table of BLE service and characteristic UUID pairs, keyed by short names.
 * ArmBandController and the base classes look entries up by these keys and flag them as open. The
 * table is built on first use and then reused, so flags set on its entries stay on them for this
 * device object.
 */
package com.belnolix.devicelib.armband.control;

import com.belnolix.devicelib.base.control.entity.BleDevice;
import com.belnolix.devicelib.base.control.entity.DeviceUUID;

import java.util.HashMap;
import java.util.Map;

public class ArmBandDevice extends BleDevice {

    public ArmBandDevice() {
    }

    /**
     * Builds the inherited uuidMap only when it is null, then returns that same instance on every
     * later call. Open flags set through one call are therefore still visible through the next.
     */
    @Override
    public Map<String, DeviceUUID> getUUIDMap() {
        if (uuidMap == null) {
            uuidMap = new HashMap<String, DeviceUUID>();
            // Each key has the form ID_<service>_<characteristic> and matches the 16-bit parts of
            // the full UUIDs, which use the standard Bluetooth base UUID form. For example,
            // ID_180D_2A37 maps to service 0000180d-... and characteristic 00002a37-....
            uuidMap.put("ID_180F_2A19", new DeviceUUID("0000180f-0000-1000-8000-00805f9b34fb", "00002a19-0000-1000-8000-00805f9b34fb"));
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
