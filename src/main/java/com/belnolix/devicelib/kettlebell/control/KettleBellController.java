/*
 * Decides which notify channels a kettlebell connection uses. When the base controller calls
 * prepareNotifyChannel, it flags the heart-rate entry of the device's UUID map as open if the
 * connected GATT offers it. It then flags one data channel, chosen by the manager's protocol type.
 * Nothing further is done after notification succeeds.
 */
package com.belnolix.devicelib.kettlebell.control;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;

import com.belnolix.devicelib.base.control.entity.BleDevice;
import com.belnolix.devicelib.base.control.entity.DeviceUUID;
import com.belnolix.devicelib.base.control.manage.BleController;
import com.belnolix.devicelib.kettlebell.api.KettleBellManager;

import java.util.Map;

public class KettleBellController extends BleController {

	public KettleBellController(Context bleContext) {
		super(bleContext);
	}

	@Override
	public void prepareNotifyChannel(BluetoothGatt gatt, BleDevice bleDevice) {
		Map<String, DeviceUUID>  uuidMap = bleDevice.getUUIDMap();
		//订阅静态心率
		DeviceUUID heartrateUUID = uuidMap.get("ID_180D_2A37");
		// The heart-rate entry is flagged only when both its service and its characteristic are
		// found, so a device without them keeps it closed.
		BluetoothGattService gattService = gatt.getService(heartrateUUID.getServiceUUID());
		if(gattService != null){
			BluetoothGattCharacteristic characteristic = gattService.getCharacteristic(heartrateUUID.getCharacterUUID());
			if (characteristic != null){
				heartrateUUID.setConnectOpen(true);
			}	
		}
		// Type 1 opens the FD00/FD19 channel and type 2 the FC00/FC22 channel; any other value
		// opens neither, leaving only heart rate.
		int protocolType = KettleBellManager.getInstance().getProtocolType();
		if(protocolType == 1){
			// 新订阅数据
			DeviceUUID dataTransform = uuidMap.get("ID_FD00_FD19");
			dataTransform.setConnectOpen(true);
		}
		if(protocolType == 2){
			// 旧订阅数据
			DeviceUUID dataTransform = uuidMap.get("ID_FC00_FC22");
			dataTransform.setConnectOpen(true);
		}
	}

	@Override
	public void afterNotifySuccess(BleDevice bleDevice) {

	}
	 

}
