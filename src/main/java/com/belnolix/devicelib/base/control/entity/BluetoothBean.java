/*
 * Holds one Bluetooth device together with its signal strength and the raw record bytes passed in,
 * plus an optional device type and a nickname. The object is mutable, with no checks: each setter
 * replaces its field, and each getter returns the stored value.
 */
package com.belnolix.devicelib.base.control.entity;

import android.bluetooth.BluetoothDevice;

import com.belnolix.devicelib.base.entity.DeviceType;

public class BluetoothBean {
    private BluetoothDevice bleDevice;
    private DeviceType deviceType;
    /**
     * No constructor sets this, so it stays null until setNickName is called.
     */
    private String nickName;
    private int rssi;
    /**
     * The array is stored and returned as the same reference, not a copy, so a caller that changes
     * it also changes this bean's data.
     */
    private byte[] scanRecord;

    /**
     * Leaves all references null and rssi at 0 until the setters fill them.
     */
    public BluetoothBean() {
    }

    /**
     * Leaves deviceType and nickName null; the four-argument form below also sets deviceType.
     */
    public BluetoothBean(BluetoothDevice bleDevice, int rssi, byte[] scanRecord) {
        this.bleDevice = bleDevice;
        this.rssi = rssi;
        this.scanRecord = scanRecord;
    }

    public BluetoothBean(BluetoothDevice bleDevice, int rssi, byte[] scanRecord, DeviceType deviceType) {
        this.bleDevice = bleDevice;
        this.rssi = rssi;
        this.scanRecord = scanRecord;
        this.deviceType = deviceType;
    }

    public BluetoothDevice getBleDevice() {
        return bleDevice;
    }

    public DeviceType getDeviceType() {
        return deviceType;
    }

    public String getNickName() {
        return nickName;
    }

    public int getRssi() {
        return rssi;
    }

    public byte[] getScanRecord() {
        return scanRecord;
    }

    public void setBleDevice(BluetoothDevice bleDevice) {
        this.bleDevice = bleDevice;
    }

    public void setDeviceType(DeviceType deviceType) {
        this.deviceType = deviceType;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    public void setScanRecord(byte[] scanRecord) {
        this.scanRecord = scanRecord;
    }
}
