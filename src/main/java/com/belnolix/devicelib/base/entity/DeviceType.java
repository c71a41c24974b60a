/*
 * Lists the device kinds the library handles; each constant carries a display name and a fixed
 * numeric index, and the two are combined in its string form.
 */
package com.belnolix.devicelib.base.entity;

/**
 * 设备类型枚举
 */

public enum DeviceType {
    /**
     * 手环
     */
    Tracker("Tracker", 1),
    /**
     * 体重秤
     */
    Scale("Scale", 2),
    /**
     * hr仪
     */
    HRMonitor("HRMonitor", 3),
    /**
     * cad仪
     */
    Cadence("Cadence", 4),
    /**
     * jump
     */
    Jump("Jump", 5),
    /**
     * armBand
     */
    ArmBand("ArmBand", 6),
    /**
     * KettleBell
     */
    KettleBell("KettleBell", 7),
    /**
     * 码表
     */
    BikeComputer("BikeComputer", 8),
    /**
     * HubConfig
     */
    HubConfig("HubConfig", 9),
    /**
     * Boxing
     */
    Boxing("Boxing", 10),
    /**
     * BroadcastingScale
     */
    BroadcastingScale("BroadcastingScale", 11);

    private String name;
    private int index;

    DeviceType(String name, int index) {
        this.name = name;
        this.index = index;
    }

    @Override
    public String toString() {
        // Index comes first, so Scale prints as "2_Scale"; the built-in name() still returns the
        // bare constant identifier.
        return index + "_" + name;
    }
}
