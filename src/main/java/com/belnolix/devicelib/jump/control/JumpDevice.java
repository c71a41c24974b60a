/*
 * Provides the jump-rope device's BLE UUID lookup, filling the inherited uuidMap field on first
 * request and returning that same map on later calls.
 */
package com.belnolix.devicelib.jump.control;

import com.belnolix.devicelib.base.control.entity.BleDevice;
import com.belnolix.devicelib.base.control.entity.DeviceUUID;

import java.util.HashMap;
import java.util.Map;

/**
 * Description: 跳绳设备类
 **/
public class JumpDevice extends BleDevice {
    @Override
    public Map<String, DeviceUUID> getUUIDMap() {
        // Filled only while still null, so repeated calls reuse one map.
        if (uuidMap == null) {
            uuidMap = new HashMap<>();

            //绳频数据接收通道
            DeviceUUID reviceDataUUID = new DeviceUUID("8fc3fc00-f21d-11e3-976c-0002a5d5c51b","8fc3fc25-f21d-11e3-976c-0002a5d5c51b");
            // Callers must look up the data-receive UUID pair by this exact key.
            uuidMap.put("ID_JUMP_FC00_FC25", reviceDataUUID);
        }
        return uuidMap;
    }
}
