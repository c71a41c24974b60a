/*
 * BLE controller for the hub-configuration device that marks which notification characteristics to
 * open when channels are prepared. The ID_180D_2A37 entry is opened only if the connected GATT
 * exposes its service and characteristic. One further entry is chosen by the protocol type held by
 * HubConfigManager.
 */
package com.belnolix.devicelib.hubconfig.control;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;

import com.belnolix.devicelib.base.control.entity.BleDevice;
import com.belnolix.devicelib.base.control.entity.DeviceUUID;
import com.belnolix.devicelib.base.control.manage.BleController;
import com.belnolix.devicelib.hubconfig.api.HubConfigManager;

import java.util.Map;

public class HubConfigController extends BleController {

    public HubConfigController(Context context) {
        super(context);
    }

    @Override
    public void afterNotifySuccess(BleDevice bleDevice) {
        // nothing to do.
    }

    @Override
    public void prepareNotifyChannel(BluetoothGatt mBluetoothGatt, BleDevice bleDevice) {
        Map<String, DeviceUUID> uuidMap = bleDevice.getUUIDMap();
        // The map must hold this key, or the next line throws a NullPointerException.
        DeviceUUID readCountDeviceUUID = uuidMap.get("ID_180D_2A37");
        BluetoothGattService stepService = mBluetoothGatt.getService(readCountDeviceUUID.getServiceUUID());
        if (stepService != null) {
            BluetoothGattCharacteristic stepGattCharacteristic = stepService.getCharacteristic(readCountDeviceUUID.getCharacterUUID());
            if (stepGattCharacteristic != null) {
                readCountDeviceUUID.setConnectOpen(true);
            }
        }
        // Type 1 opens ID_FD00_FD19 and type 2 opens ID_FC00_FC22; any other value opens neither.
        // Unlike the entry above, these are flagged without checking the GATT service, and each
        // must exist in the map.
        int protocolType = HubConfigManager.getInstance().getProtocolType();
        if (protocolType == 1) {
            DeviceUUID newDeviceUUID = uuidMap.get("ID_FD00_FD19");
            newDeviceUUID.setConnectOpen(true);
        }
        if (protocolType == 2) {
            DeviceUUID newDeviceUUID = uuidMap.get("ID_FC00_FC22");
            newDeviceUUID.setConnectOpen(true);
        }

    }
}
