package com.belnolix.devicelib.base.interfaces;

import com.belnolix.devicelib.base.control.entity.DeviceUUID;
import com.belnolix.devicelib.base.entity.BaseDevice;
import com.belnolix.devicelib.base.entity.BaseUserInfo;

/**
 * @des 基类BLE操作定义
 */

public interface BaseOperation {
    //=========连接相关=============
    /**
     * 连接设备
     *
     * @param device 待连接设备句柄
     * @return bool
     */
    boolean connectDevice(BaseDevice device);

    /**
     * 连接设备
     *
     * @param baseDevice   设备句柄
     * @param userInfo     用户信息
     * @return bool
     */
    boolean connectDevice(BaseDevice baseDevice, BaseUserInfo userInfo);

    /**
     * 获取设备基本信息
     *
     * @return BaseDevice
     */
    BaseDevice getBaseDevice();


    /**
     * 断开周围设备连接
     *
     * @return boolean
     */
    boolean disconnect(boolean clearAutoConnect);

    /**
     * 关闭设备，需重新连接
     *
     * @return boolean
     */
    public boolean closeDevice();


    //=================GATT===================
    /**
     * 刷新设备gatt缓存
     *
     * @return boolean
     */
    boolean refreshDeviceCache();

    /**
     * 通过uuid读取数据
     *
     * @param uuid 目标uuid
     * @return boolean
     */
    boolean readData(DeviceUUID uuid);

    /**
     * deviceUUID 对象
     *
     * @param uuid      目标uuid
     * @param isEnabled 是否允许通知
     * @return int
     */
    int notifyByUUID(DeviceUUID uuid, boolean isEnabled);
    /**
     * 写数据  DeviceUUID 对象
     *
     * @param uuid
     * @param bytes
     * @return boolean
     */
    boolean writeData(DeviceUUID uuid, byte[] bytes);

    /**
     * 获取设备地址
     * @return String
     */
    String getDeviceAddress();

    /**
     * 获取设备连接状态
     * @return int
     */
    public int getConnectState();

    /**
     * 是否在打开通道失败后断开连接
     */
    public boolean isDisconnectAfterOpenChannelFailed();

    /**
     * 设置打开通道失败后是否断开连接
     */
    public void setDisconnectAfterOpenChannelFailed(boolean disconnectAfterOpenChannelFailed);

    /**
     * 通道是否已经打开的标识
     * @param characterUuid
     */
    public boolean isOpenChannel(String characterUuid);
}
