/*
 * Decides which notification channels to open once a device's GATT services are known, by setting
 * connect-open flags on entries of the device's UUID map. ID_180D_2A37 is marked open only when
 * the connected device exposes both its service and characteristic. One further entry is then
 * opened, chosen by the protocol type held by the BoxingManager singleton.
 */
package com.belnolix.devicelib.boxing.control;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattService;
import android.content.Context;

import com.belnolix.devicelib.base.control.entity.BleDevice;
import com.belnolix.devicelib.base.control.entity.DeviceUUID;
import com.belnolix.devicelib.base.control.manage.BleController;
import com.belnolix.devicelib.boxing.api.BoxingManager;

import java.util.Map;

public class BoxingController extends BleController {

    public BoxingController(Context context){
        super(context);
    }

    @Override
    public void prepareNotifyChannel(BluetoothGatt gatt, BleDevice device){
        Map<String, DeviceUUID> uuidMap = device.getUUIDMap();
        DeviceUUID charecter = uuidMap.get("ID_180D_2A37");
        BluetoothGattService service = gatt.getService(charecter.getServiceUUID());
        // getService may return null, so the characteristic is looked up only when the service
        // exists, and the entry is opened only when both are present.
        if(null != service && null != service.getCharacteristic(charecter.getCharacterUUID())){
            charecter.setConnectOpen(true);
        }
        // Type 1 opens ID_FD00_FD19 and type 2 opens ID_FC00_FC22; any other value opens neither.
        int protocolType = BoxingManager.getInstance().getProtocolType();
        if(protocolType == 1){
            DeviceUUID newUUID = uuidMap.get("ID_FD00_FD19");
            newUUID.setConnectOpen(true);
        }
        if(protocolType == 2){
            DeviceUUID oldUUID = uuidMap.get("ID_FC00_FC22");
            oldUUID.setConnectOpen(true);
        }
    }

    @Override
    public void afterNotifySuccess(BleDevice device){

    }
}
