/*
 * Decides which notify channels a connected band should open. It marks entries in the device's
 * UUID map as open, and the base controller is expected to act on those marks. One entry is
 * checked against the services the GATT connection actually found. The other depends on
 * ArmBandManager's protocol type.
 */
package com.belnolix.devicelib.armband.control;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattService;
import android.content.Context;

import com.belnolix.devicelib.armband.api.ArmBandManager;
import com.belnolix.devicelib.base.control.entity.BleDevice;
import com.belnolix.devicelib.base.control.entity.DeviceUUID;
import com.belnolix.devicelib.base.control.manage.BleController;

import java.util.Map;

/**
 * 控制层
 * 用于设置需要打开通知的UUID
 */
public class ArmBandController extends BleController {
    public ArmBandController(Context context) {
        super(context);
    }

    /**
     * Left empty: nothing extra runs here once notifications are enabled.
     */
    @Override
    public void afterNotifySuccess(BleDevice bleDevice) {

    }

    @Override
    public void prepareNotifyChannel(BluetoothGatt bluetoothGatt, BleDevice bleDevice) {
        Map<String, DeviceUUID> map = bleDevice.getUUIDMap();
        // Assumes the map has this key, which ArmBandDevice supplies, because getServiceUUID is
        // called on the result without a null check.
        DeviceUUID deviceUUID = map.get("ID_180D_2A37");
        BluetoothGattService service = bluetoothGatt.getService(deviceUUID.getServiceUUID());
        // The entry is opened only if both the service and the characteristic were discovered.
        // Otherwise it keeps its previous open state.
        if (null != service) {
            if (null != service.getCharacteristic(deviceUUID.getCharacterUUID())) {
                deviceUUID.setConnectOpen(true);
            }
        }
        // Protocol type 1 opens the ID_FD00_FD19 entry and type 2 opens ID_FC00_FC22. Any other
        // value opens neither. Unlike the entry above, neither is checked against the discovered
        // GATT services.
        int protocolType = ArmBandManager.getInstance().getProtocolType();
        if (protocolType == 1) {
            DeviceUUID nrtUUID = map.get("ID_FD00_FD19");
            nrtUUID.setConnectOpen(true);
        }
        if (protocolType == 2) {
            DeviceUUID nrtUUID = map.get("ID_FC00_FC22");
            nrtUUID.setConnectOpen(true);
        }

    }
}
