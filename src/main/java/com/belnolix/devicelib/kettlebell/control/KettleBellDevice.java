/*
 * Supplies the kettlebell's table of GATT service and characteristic UUID pairs, which the
 * controller looks up by key. The map is built on the first call to getUUIDMap and kept in the
 * inherited uuidMap field. Later calls return that same map, so flags set on its entries persist
 * between calls.
 */
package com.belnolix.devicelib.kettlebell.control;

import com.belnolix.devicelib.base.control.entity.BleDevice;
import com.belnolix.devicelib.base.control.entity.DeviceUUID;

import java.util.HashMap;
import java.util.Map;

public class KettleBellDevice extends BleDevice {

	@Override
	public Map<String, DeviceUUID> getUUIDMap() {
		// Keys follow ID_<service>_<characteristic>, using the short forms inside the full UUIDs;
		// for example 0000fd19-... under service 0000fd00-... is stored as ID_FD00_FD19.
		if (uuidMap == null) {
			uuidMap = new HashMap<String, DeviceUUID>();
			DeviceUUID deviceInfoUUID = new DeviceUUID("0000180f-0000-1000-8000-00805f9b34fb", "00002a19-0000-1000-8000-00805f9b34fb");
			uuidMap.put("ID_180F_2A19", deviceInfoUUID);

			DeviceUUID heartrateUUID = new DeviceUUID("0000180d-0000-1000-8000-00805f9b34fb", "00002a37-0000-1000-8000-00805f9b34fb");
			uuidMap.put("ID_180D_2A37", heartrateUUID);


			// FD00 group: FD19 is the channel the controller opens for protocol type 1, while FD1A
			// and FD18 are stored under the names send and read.
			DeviceUUID dataTransformNewUUID = new DeviceUUID("0000fd00-0000-1000-8000-00805f9b34fb", "0000fd19-0000-1000-8000-00805f9b34fb");
			uuidMap.put("ID_FD00_FD19", dataTransformNewUUID);

			DeviceUUID dataTransformNewSendUUID = new DeviceUUID("0000fd00-0000-1000-8000-00805f9b34fb", "0000fd1a-0000-1000-8000-00805f9b34fb");
			uuidMap.put("ID_FD00_FD1A", dataTransformNewSendUUID);


			// FC00 group, paired with protocol type 2: the controller opens FC22, while FC21 and
			// FC20 are kept as the send and read entries.
			DeviceUUID dataTransformOldUUID = new DeviceUUID("0000fc00-0000-1000-8000-00805f9b34fb", "0000fc22-0000-1000-8000-00805f9b34fb");
			uuidMap.put("ID_FC00_FC22", dataTransformOldUUID);

			DeviceUUID dataTransformOldSendUUID = new DeviceUUID("0000fc00-0000-1000-8000-00805f9b34fb", "0000fc21-0000-1000-8000-00805f9b34fb");
			uuidMap.put("ID_FC00_FC21", dataTransformOldSendUUID);



			DeviceUUID dataTransformOldReadUUID = new DeviceUUID("0000fc00-0000-1000-8000-00805f9b34fb", "0000fc20-0000-1000-8000-00805f9b34fb");
			uuidMap.put("ID_FC00_FC20", dataTransformOldReadUUID);

			DeviceUUID dataTransformNewReadUUID = new DeviceUUID("0000fd00-0000-1000-8000-00805f9b34fb", "0000fd18-0000-1000-8000-00805f9b34fb");
			uuidMap.put("ID_FD00_FD18", dataTransformNewReadUUID);
		}
		return uuidMap;
	}

}
