/*
 * Supplies a bike computer's BLE UUID pairs by overriding getUUIDMap, which builds the inherited
 * uuidMap once and returns that same map on every later call. Each key spells out the short forms
 * of its pair's two UUIDs.
 */
package com.belnolix.devicelib.bikecomputer.control;

import com.belnolix.devicelib.base.control.entity.BleDevice;
import com.belnolix.devicelib.base.control.entity.DeviceUUID;

import java.util.HashMap;
import java.util.Map;

public class BikeComputerDevice extends BleDevice {

    /**
     * 获取存放设备所有 notify,write uuid 的map
     */
    @Override
    public Map<String, DeviceUUID> getUUIDMap() {

        // The map is built only while the field is still null, so the puts below run once per
        // device object.
        if (uuidMap == null) {

            uuidMap = new HashMap<>();
            // 180D and 2A37 are the standard Bluetooth Heart Rate service and Heart Rate
            // Measurement characteristic.
            DeviceUUID uuid180D2A37 = new DeviceUUID("0000180d-0000-1000-8000-00805f9b34fb", "00002a37-0000-1000-8000-00805f9b34fb");
            uuidMap.put("ID_180D_2A37", uuid180D2A37);

            //通信信息文件
            DeviceUUID uuidFD00FD19 = new DeviceUUID("0000fd00-0000-1000-8000-00805f9b34fb", "0000fd19-0000-1000-8000-00805f9b34fb");
            // FD00 gets three entries in all, with FD18 added at the end.
            uuidMap.put("ID_FD00_FD19", uuidFD00FD19);
            DeviceUUID uuidFD00FD1A = new DeviceUUID("0000fd00-0000-1000-8000-00805f9b34fb", "0000fd1a-0000-1000-8000-00805f9b34fb");
            uuidMap.put("ID_FD00_FD1A", uuidFD00FD1A);

            //业务流
            DeviceUUID uuidFC00FC22 = new DeviceUUID("0000fc00-0000-1000-8000-00805f9b34fb", "0000fc22-0000-1000-8000-00805f9b34fb");
            // Three entries share FC00, differing only in the second UUID.
            uuidMap.put("ID_FC00_FC22", uuidFC00FC22);
            DeviceUUID uuidFC00FC21 = new DeviceUUID("0000fc00-0000-1000-8000-00805f9b34fb", "0000fc21-0000-1000-8000-00805f9b34fb");
            uuidMap.put("ID_FC00_FC21", uuidFC00FC21);
            DeviceUUID uuidFC00FC20 = new DeviceUUID("0000fc00-0000-1000-8000-00805f9b34fb", "0000fc20-0000-1000-8000-00805f9b34fb");
            uuidMap.put("ID_FC00_FC20", uuidFC00FC20);

            DeviceUUID uuidFD00FD18 = new DeviceUUID("0000fd00-0000-1000-8000-00805f9b34fb", "0000fd18-0000-1000-8000-00805f9b34fb");
            uuidMap.put("ID_FD00_FD18", uuidFD00FD18);
        }


        // Callers get the cached instance, so any change they make to it shows up on later calls.
        return uuidMap;

    }

}
