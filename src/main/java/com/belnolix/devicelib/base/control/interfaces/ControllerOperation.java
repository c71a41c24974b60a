package com.belnolix.devicelib.base.control.interfaces;

import com.belnolix.devicelib.base.interfaces.BaseOperation;

/**
 * 设备控制问题操作接口
 */

public interface ControllerOperation extends BaseOperation {

    /**
     * 下发数据给设备接口
     * @param data  发送的数据内容
     * @return
     */
    boolean writeData(String macAddress, byte[] data);

    /**
     * 从设备读数据
     * @return
     */
    boolean readData(String macAddress);

    /**
     * 更新设备状态
     * @param status
     */
    void updateDeviceState(int status);

    /**
     * 操作接口
     * @param deviceStateChangeCallback 设备状态改变回调
     */
    void setStateChangeCallback(DeviceStateChangeCallback deviceStateChangeCallback);

    /**
     * 设置回调函数 回调函数是否是在主线程中
     * @param callbackInMainThread
     */
    void setCallbackInMainThread(boolean callbackInMainThread);

    /**
     * Reports the flag set by setCallbackInMainThread; callers use it to decide whether callbacks
     * may touch the UI directly.
     */
    boolean isCallbackInMainThread();

    /**
     * 设置检查系统蓝牙是否打开回调
     * @param checkSystemBleCallback 检查系统蓝牙回调
     */
    void setCheckSystemBleCallback(CheckSystemBleCallback checkSystemBleCallback);


    /**
     * 设置加密解密秘钥
     * @return
     */
    byte[] getEncryptDecryptKey();

    /**
     * Stores the key that getEncryptDecryptKey returns; a null or wrong-length key is not rejected
     * by this interface.
     */
    void setEncryptDecryptKey(byte[] encryptDecryptKey);
}
