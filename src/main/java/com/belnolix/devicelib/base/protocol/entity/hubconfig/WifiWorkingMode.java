/*
 * Lists the Wi-Fi working modes: access point, station, or both at once, each with an int code
 * equal to its position.
 */
package com.belnolix.devicelib.base.protocol.entity.hubconfig;

/**
 * Wifi 工作模式定义
 */
public enum WifiWorkingMode {
    AP(0),//热点
    STA(1),//站点
    AP_STA(2),//热点和站点
    ;

    /**
     * Codes 0–2 map by ordinal; any other code gives null.
     */
    public static WifiWorkingMode getInstance(int val) {
        WifiWorkingMode[] values = WifiWorkingMode.values();
        if (val >= 0 && val < values.length) {
            return values[val];
        } else {
            return null;
        }
    }

    private int val;

    private WifiWorkingMode(int val) {
        this.val = val;
    }

    public int getVal() {
        return val;
    }

    @Override
    public String toString() {
        return "WifiWorkingMode{" +
                "val=" + val +
                "} " + super.toString();
    }
}
