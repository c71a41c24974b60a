/*
 * Three Wi-Fi module models numbered 0 to 2 by position. getInstance indexes values() directly, so
 * 1 gives A21 and anything outside 0 to 2 gives null.
 */
package com.belnolix.devicelib.base.protocol.entity.hubconfig;

public enum WifiModel {
    G2(0),
    A21(1),
    D2(2);

    private int val;

    static public WifiModel getInstance(int val) {
        WifiModel[] values = values();
        if (val < 0 || val >= values.length) return null;
        return values[val];
    }

    WifiModel(int val) {
        this.val = val;
    }

    public int getVal() {
        return val;
    }

    @Override
    public String toString() {
        return "WifiModel{" +
                "val=" + val +
                "} " + super.toString();
    }
}
