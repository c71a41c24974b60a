/*
 * Mutable holder for the device-information reply decoded by
 * ScaleProtocolDecode.protocol_2_4_getDeviceInfo. electric, uint and type each come from a single
 * packet byte (bytes 3, 4 and 5). The two version strings are built char by char from the bytes
 * that follow, split at a comma.
 */
package com.belnolix.devicelib.scale.protocol.entity;

/**
 * 体脂称信息
 */
public class ScaleInfo {

    /**
     * 电池百分比
     */
    private int electric;

    /**
     * 计量单位
     */
    private int uint;

    /**
     * 称的类型
     */
    private int type;

    /**
     * 软件版本号
     */
    private String softwareVersion;

    /**
     * 硬件版本号
     */
    private String hardwareVersion;

    public int getElectric() {
        return electric;
    }

    public void setElectric(int electric) {
        this.electric = electric;
    }

    public int getUint() {
        return uint;
    }

    public void setUint(int uint) {
        this.uint = uint;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getSoftwareVersion() {
        return softwareVersion;
    }

    public void setSoftwareVersion(String softwareVersion) {
        this.softwareVersion = softwareVersion;
    }

    public String getHardwareVersion() {
        return hardwareVersion;
    }

    public void setHardwareVersion(String hardwareVersion) {
        this.hardwareVersion = hardwareVersion;
    }

    @Override
    public String toString() {
        // The numeric codes are printed as stored, with no mapping to names or units.
        return "ScaleInfo [electric=" + electric + ", uint=" + uint + ", type=" + type + ", softwareVersion="
                + softwareVersion + ", hardwareVersion=" + hardwareVersion + "]";
    }

}
