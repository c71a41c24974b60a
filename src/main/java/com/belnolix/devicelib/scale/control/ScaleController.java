/*
 * Chooses which notify characteristic to open on a scale connection, based on the protocol type
 * reported by the ScaleManager singleton. The entry is picked from the device's UUID map, and only
 * its connect-open flag is set here; the BleController superclass does the rest.
 */
package com.belnolix.devicelib.scale.control;

import android.bluetooth.BluetoothGatt;
import android.content.Context;

import com.belnolix.devicelib.base.control.entity.BleDevice;
import com.belnolix.devicelib.base.control.entity.DeviceUUID;
import com.belnolix.devicelib.base.control.manage.BleController;
import com.belnolix.devicelib.base.protocol.CommonProtocol;
import com.belnolix.devicelib.scale.api.ScaleManager;

import java.util.Map;

/**
 *
 * Description: device connect control
 */

public class ScaleController extends BleController {

    public ScaleController(Context context) {
        super(context);
    }

    /**
     * Left empty, so nothing extra runs after notifications are enabled.
     */
    @Override
    public void afterNotifySuccess(BleDevice device) {

    }


    /*********************************************************************************************************/
    /*********************************************秤的UUID处理************************************************/
    /*********************************************************************************************************/


    @Override
    public void prepareNotifyChannel(BluetoothGatt gatt, BleDevice device) {
        // The map must hold the key for the active protocol; a missing entry gives null and
        // setConnectOpen then throws a NullPointerException.
        Map<String, DeviceUUID>  uuidMap = device.getUUIDMap();
        // Any protocol type other than the two constants checked below opens no characteristic at
        // all.
        int protocolType =  ScaleManager.getInstance().getProtocolType();
        // 1: 新协议
        if(protocolType == CommonProtocol.NEW_PROTOCOL) {
            DeviceUUID scaleUUID = uuidMap.get("ID_FD00_FD19");
            scaleUUID.setConnectOpen(true);
        }

        // 2: 旧协议
        if(protocolType == CommonProtocol.OLD_PROTOCOL) {
            DeviceUUID scaleUUID = uuidMap.get("ID_FC00_FC22");
            scaleUUID.setConnectOpen(true);
        }


    }

}
