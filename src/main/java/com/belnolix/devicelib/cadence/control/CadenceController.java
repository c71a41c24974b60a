/*
 * Adapts the shared BleController to the cadence sensor. Its only setup step flags the device's
 * UUID entry keyed ID_1816_2A5B as open when the notify channel is prepared.
 */
package com.belnolix.devicelib.cadence.control;

import android.bluetooth.BluetoothGatt;
import android.content.Context;

import com.belnolix.devicelib.base.control.entity.BleDevice;
import com.belnolix.devicelib.base.control.entity.DeviceUUID;
import com.belnolix.devicelib.base.control.manage.BleController;

import java.util.Map;

public class CadenceController extends BleController {

    public CadenceController(Context ctx) {
        super(ctx);
    }

    @Override
    public void prepareNotifyChannel(BluetoothGatt bluetoothGatt, BleDevice device) {
      Map<String, DeviceUUID> map=   device.getUUIDMap();
      // The device's UUID map must contain this key for the next line to run.
      DeviceUUID deviceUUID=  map.get("ID_1816_2A5B");
          deviceUUID.setConnectOpen(true);
    }

    @Override
    public void afterNotifySuccess(BleDevice bleDevice) {

    }
}
