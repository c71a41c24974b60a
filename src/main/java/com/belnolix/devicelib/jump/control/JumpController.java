/*
 * BLE controller for the jump rope. Before notifications are subscribed, it flags the
 * ID_JUMP_FC00_FC25 entry in the device's UUID map as open. Nothing runs after notification
 * succeeds.
 */
package com.belnolix.devicelib.jump.control;

import android.bluetooth.BluetoothGatt;
import android.content.Context;

import com.belnolix.devicelib.base.control.entity.BleDevice;
import com.belnolix.devicelib.base.control.entity.DeviceUUID;
import com.belnolix.devicelib.base.control.manage.BleController;

import java.util.Map;

public class JumpController extends BleController {


    public JumpController(Context context) {
        super(context);

    }



    /**
     * 开启设备允许订阅通道
     */
    @Override
    public void prepareNotifyChannel(BluetoothGatt bluetoothGatt, BleDevice bleDevice) {
        Map<String, DeviceUUID> uuidMap = bleDevice.getUUIDMap();
        // The device's UUID map must contain this key; if the entry is missing, the next line
        // fails with a NullPointerException.
        DeviceUUID mDeviceUUIDModel = uuidMap.get("ID_JUMP_FC00_FC25");
        mDeviceUUIDModel.setConnectOpen(true);


    }

    @Override
    public void afterNotifySuccess(BleDevice bleDevice) {

    }
}
