/*
 * Runs after service discovery and marks which notification channels of a connected bike computer
 * should be opened. It reads the device's UUID map, keyed by strings. It marks the standard
 * heart-rate channel only when the GATT server exposes that service and characteristic. It then
 * marks one vendor channel, chosen by the protocol type held by the BikeComputerManager singleton.
 * No work is done once notifications succeed.
 */
package com.belnolix.devicelib.bikecomputer.control;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;

import com.belnolix.devicelib.base.control.entity.BleDevice;
import com.belnolix.devicelib.base.control.entity.DeviceUUID;
import com.belnolix.devicelib.base.control.manage.BleController;
import com.belnolix.devicelib.bikecomputer.api.BikeComputerManager;

import java.util.Map;

/*
  备注：BleController是非对外类，无需添加接口注释类型
*/
public class BikeComputerController extends BleController {


    public BikeComputerController(Context context) {
        super(context);
    }

    /**
     * 注册并打开通知  服务发现之后需要做的事
     */
    @Override
    public void prepareNotifyChannel(BluetoothGatt gatt, BleDevice bleDevice) {
        // The map must contain every key looked up below; a missing entry gives null, and the next
        // call on it fails.
        Map<String, DeviceUUID> uuidMap = bleDevice.getUUIDMap();
        //标准通道监听
        DeviceUUID heartPowerUUID = uuidMap.get("ID_180D_2A37");
        BluetoothGattService heartService = gatt.getService(heartPowerUUID.getServiceUUID());
        if (heartService != null) {
            BluetoothGattCharacteristic heartCharactic = heartService.getCharacteristic(heartPowerUUID.getCharacterUUID());
            if (heartCharactic != null) {
                heartPowerUUID.setConnectOpen(true);
            }
        }
        // The protocol type comes from the shared manager singleton, so it must be set before
        // services are discovered; any value other than 1 or 2 opens neither vendor channel.
        int protocolType = BikeComputerManager.getInstance().getProtocolType();
        //1: 新协议
        if(protocolType == 1){
            DeviceUUID newProtocolUUID = uuidMap.get("ID_FD00_FD19");
            // Unlike the heart-rate channel, the vendor channel is marked open without checking
            // that the service exists on the device.
            newProtocolUUID.setConnectOpen(true);
        }
        //2: 旧协议
        if(protocolType == 2){
            DeviceUUID oldProtocolUUID = uuidMap.get("ID_FC00_FC22");
            oldProtocolUUID.setConnectOpen(true);
        }
    }

    @Override
    public void afterNotifySuccess(BleDevice bleDevice) {

    }


}
