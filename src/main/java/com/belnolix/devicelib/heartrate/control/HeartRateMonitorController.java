/*
 * Marks which characteristics should have notifications opened for a connected strap, looking them
 * up by their keys in the device's UUID map.
 */
package com.belnolix.devicelib.heartrate.control;

import android.bluetooth.BluetoothGatt;
import android.content.Context;

import com.belnolix.devicelib.base.control.entity.BleDevice;
import com.belnolix.devicelib.base.control.entity.DeviceUUID;
import com.belnolix.devicelib.base.control.manage.BleController;

import java.util.Map;

/**
 * 负责绑定设备后操作蓝牙模块的控制类
 */

public class HeartRateMonitorController extends BleController {

    public HeartRateMonitorController(Context context) {
        super(context);
    }

    @Override
    public void prepareNotifyChannel(BluetoothGatt bluetoothGatt, BleDevice device) {
        //开启历史数据通道
        Map<String,DeviceUUID> uuidMap = device.getUUIDMap();
        // The history channel is marked first, then the heart-rate channel. A key missing from the
        // map is skipped, and the FC21 write entry is never marked.
        DeviceUUID deviceUuid = uuidMap.get("ID_FC00_FC20");
        if(deviceUuid != null){
            deviceUuid.setConnectOpen(true);
        }

        //开启心率通道
        deviceUuid = uuidMap.get("ID_180D_2A37");
        if(deviceUuid != null){
            deviceUuid.setConnectOpen(true);
        }
    }

    @Override
    public void afterNotifySuccess(BleDevice device) {
    }
}
