/*
 * Pairs a get-or-set flag with a WifiWorkingMode for a hub request. isValid accepts a non-null
 * request when the flag is true, or when the flag is false and a mode is set, so only a set needs
 * the mode.
 */
package com.belnolix.devicelib.base.protocol.entity.hubconfig;

public class GetOrSetWifiWorkingMode {
    public static boolean isValid(GetOrSetWifiWorkingMode getOrSetWifiWorkingMode) {
        return getOrSetWifiWorkingMode != null &&
                (getOrSetWifiWorkingMode.isGetOrSet() || getOrSetWifiWorkingMode.getWifiWorkingMode() != null);
    }

    private boolean getOrSet;
    private WifiWorkingMode wifiWorkingMode;

    public GetOrSetWifiWorkingMode(boolean getOrSet, WifiWorkingMode wifiWorkingMode) {
        this.getOrSet = getOrSet;
        // The mode may be null at construction, and nothing here rejects it until isValid is
        // called.
        this.wifiWorkingMode = wifiWorkingMode;
    }

    public boolean isGetOrSet() {
        return getOrSet;
    }

    public void setGetOrSet(boolean getOrSet) {
        this.getOrSet = getOrSet;
    }

    public WifiWorkingMode getWifiWorkingMode() {
        return wifiWorkingMode;
    }

    public void setWifiWorkingMode(WifiWorkingMode wifiWorkingMode) {
        this.wifiWorkingMode = wifiWorkingMode;
    }

    @Override
    public String toString() {
        return "GetOrSetWifiWorkingMode{" +
                "getOrSet=" + getOrSet +
                ", wifiWorkingMode=" + wifiWorkingMode +
                '}';
    }
}
