package com.belnolix.devicelib.base.control.interfaces;

import java.util.UUID;

/**
 * 设备和应用层交互回调
 */
public interface DataChangeCallBack {

    /**
     * serviceUUID is passed as a string while the characteristic comes as a UUID.
     */
    void onDataToApp(byte[] message, UUID characteristicUUID, String serviceUUID);

    /**
     * 向设备写入指令
     * @param message
     * @param serviceUUID 是根据此UUID 查找对应的characteristic 以保证通过service UUID 和 characteristic UUID 确定唯一的一章特征值
     * @return
     */
    boolean onDataToDevice(byte[] message, String serviceUUID);
}
