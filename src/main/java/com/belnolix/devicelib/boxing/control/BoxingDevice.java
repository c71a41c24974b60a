/*
 * Supplies the boxing device's table of named service and characteristic UUID pairs. Each key
 * embeds the two short hex identifiers that appear inside its pair of full UUIDs, for example
 * ID_FD00_FD19 holds the fd00 and fd19 UUIDs.
 */
package com.belnolix.devicelib.boxing.control;

import com.belnolix.devicelib.base.control.entity.BleDevice;
import com.belnolix.devicelib.base.control.entity.DeviceUUID;

import java.util.HashMap;
import java.util.Map;

public class BoxingDevice extends BleDevice {
    /**
     * @return {@linkplain Map} UUID信息
     */
    @Override
    public Map<String,DeviceUUID> getUUIDMap(){
        // uuidMap is inherited and built only when null, so each device object creates its entries
        // once and returns the same DeviceUUID objects on every later call. Flags set on them,
        // such as by BoxingController, therefore persist on that device.
        if(null == uuidMap){
            uuidMap = new HashMap<String, DeviceUUID>();
            uuidMap.put("ID_180D_2A37",new DeviceUUID("0000180d-0000-1000-8000-00805f9b34fb","00002a37-0000-1000-8000-00805f9b34fb"));
            uuidMap.put("ID_FD00_FD19",new DeviceUUID("0000fd00-0000-1000-8000-00805f9b34fb","0000fd19-0000-1000-8000-00805f9b34fb"));
            uuidMap.put("ID_FD00_FD1A",new DeviceUUID("0000fd00-0000-1000-8000-00805f9b34fb","0000fd1a-0000-1000-8000-00805f9b34fb"));
            uuidMap.put("ID_FC00_FC22",new DeviceUUID("0000fc00-0000-1000-8000-00805f9b34fb","0000fc22-0000-1000-8000-00805f9b34fb"));
            uuidMap.put("ID_FC00_FC21",new DeviceUUID("0000fc00-0000-1000-8000-00805f9b34fb","0000fc21-0000-1000-8000-00805f9b34fb"));
            uuidMap.put("ID_FC00_FC20",new DeviceUUID("0000fc00-0000-1000-8000-00805f9b34fb","0000fc20-0000-1000-8000-00805f9b34fb"));
            uuidMap.put("ID_FD00_FD18",new DeviceUUID("0000fd00-0000-1000-8000-00805f9b34fb","0000fd18-0000-1000-8000-00805f9b34fb"));
        }
        return uuidMap;
    }
}
