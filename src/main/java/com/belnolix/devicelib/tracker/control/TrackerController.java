/*
 * Flags, as a connection is prepared, which notification channels of a BleDevice should be opened
 * by setting connect-open on entries of its UUID map. The heart-rate entry is flagged only when
 * the connected GATT server offers both its service and its characteristic. The tracker data
 * channel is chosen by the protocol type held in the TrackerManager singleton.
 */
package com.belnolix.devicelib.tracker.control;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;

import com.belnolix.devicelib.base.control.entity.BleDevice;
import com.belnolix.devicelib.base.control.entity.DeviceUUID;
import com.belnolix.devicelib.base.control.manage.BleController;
import com.belnolix.devicelib.tracker.api.TrackerManager;

import java.util.Map;

/**
 * BLE connect controller
 *
 */
public class TrackerController extends BleController {

    public TrackerController(Context context) {
        super(context);
    }

    @Override
    public void prepareNotifyChannel(BluetoothGatt gatt, BleDevice device) {

        // Turn on the heart rate notification
        Map<String, DeviceUUID> uuidMap = device.getUUIDMap();
        // The map must hold this key; a missing entry makes the next line throw
        // NullPointerException.
        DeviceUUID hrChannelUUID = uuidMap.get("ID_180D_2A37");
        BluetoothGattService hrService = gatt.getService(hrChannelUUID.getServiceUUID());
        if (hrService != null) {
            BluetoothGattCharacteristic gattCharacteristic = hrService.getCharacteristic(hrChannelUUID.getCharacterUUID());
            if (gattCharacteristic != null) {
                hrChannelUUID.setConnectOpen(true);
            }
        }

        // Open the notification channel of the new tracker protocol
        int protocolType = TrackerManager.getInstance().getProtocolType();
        // Type 1 selects the FD00 channel and type 2 the FC00 channel, and any other type flags
        // neither; each key must be present in the map, or setConnectOpen throws.
        if (protocolType == 1) {
            DeviceUUID deviceUUID = uuidMap.get("ID_FD00_FD19");
            deviceUUID.setConnectOpen(true);
        }

        // Open the notification channel of the old tracker protocol
        if (protocolType == 2) {
            DeviceUUID deviceUUID = uuidMap.get("ID_FC00_FC22");
            deviceUUID.setConnectOpen(true);
        }
    }

    @Override
    public void afterNotifySuccess(BleDevice device) {

    }
}
