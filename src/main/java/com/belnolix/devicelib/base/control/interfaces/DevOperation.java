package com.belnolix.devicelib.base.control.interfaces;

import android.bluetooth.BluetoothGattCallback;

import com.belnolix.devicelib.base.control.entity.DeviceUUID;

import java.util.UUID;

/**
 * 蓝牙与设备的底层通讯算法封装接口 主要有连接、断开连接、关闭连接、刷新缓存、写数据、读数据等
 */

public interface DevOperation {

    /**
     * 初次连接
     * @param address
     * @param deviceStateChangeCallback
     */
    boolean connect(String address, BluetoothGattCallback deviceStateChangeCallback);


    /**
     * 读取数据
     * @param serviceUuid 服务uuid
     * @param characteristicUuid  特征值uuid
     * @return
     */
    boolean readData(UUID serviceUuid, UUID characteristicUuid);

    /**
     * 写数据
     * @param serviceUuid
     * @param characteristicUuid
     * @return
     */
    boolean writeData(byte[] sendData, UUID serviceUuid, UUID characteristicUuid);

    /**
     * 打开固定的通知功能
     * @param deviceUUID 通知通道的uuid
     * @param isOpen 是否打开通知
     * @return
     */
    int notifyByUUID(DeviceUUID deviceUUID, boolean isOpen);

    /**
     * 断开连接
     * @return
     */
    boolean disconnect();

    /**
     * 关闭连接
     * @return
     */
    boolean closeDevice();

    /**
     * 刷新缓存
     * @return
     */
    boolean refreshDeviceCache();
}
