/*
 * Describes a Wi-Fi socket request: a get-or-set flag, a boolean that chooses socket A or B, and a
 * WifiSocketInfo. isValid first requires either a get or socket info that passes
 * WifiSocketInfo.isValid. Then, when the socket flag is false, it also requires TCP as the
 * protocol and CLIENT as the role.
 */
package com.belnolix.devicelib.base.protocol.entity.hubconfig;

public class GetOrSetWifiSocketInfo {
    /**
     * A get skips WifiSocketInfo.isValid, but a get on socket B then reads the protocol and role,
     * so it still needs wifiSocketInfo; without it the request is not valid.
     */
    public static boolean isValid(GetOrSetWifiSocketInfo getOrSetWifiSocketInfo) {
        if (getOrSetWifiSocketInfo == null) return false;
        if (getOrSetWifiSocketInfo.isGetOrSet() || WifiSocketInfo.isValid(getOrSetWifiSocketInfo.getWifiSocketInfo())) {
            WifiSocketInfo wifiSocketInfo = getOrSetWifiSocketInfo.getWifiSocketInfo();
            // With the socket flag true, no protocol or role check applies. With it false, a set
            // carrying valid UDP info enters this block but fails here, and so does a get with no
            // info at all.
            return getOrSetWifiSocketInfo.isSocketAOrSocketB() || (wifiSocketInfo != null &&
                    WifiSocketInfo.NetworkProtocol.TCP == wifiSocketInfo.getNetworkProtocol() &&
                            WifiSocketInfo.NetworkRole.CLIENT == wifiSocketInfo.getNetworkRole());
        }
        // Reached by a set whose socket info fails WifiSocketInfo.isValid, whichever socket it
        // chooses.
        return false;
    }

    private boolean getOrSet;
    private boolean socketAOrSocketB;
    private WifiSocketInfo wifiSocketInfo;

    public GetOrSetWifiSocketInfo(boolean getOrSet, boolean socketAOrSocketB, WifiSocketInfo wifiSocketInfo) {
        this.getOrSet = getOrSet;
        this.socketAOrSocketB = socketAOrSocketB;
        this.wifiSocketInfo = wifiSocketInfo;
    }

    public boolean isGetOrSet() {
        return getOrSet;
    }

    public void setGetOrSet(boolean getOrSet) {
        this.getOrSet = getOrSet;
    }

    public boolean isSocketAOrSocketB() {
        return socketAOrSocketB;
    }

    public void setSocketAOrSocketB(boolean socketAOrSocketB) {
        this.socketAOrSocketB = socketAOrSocketB;
    }

    public WifiSocketInfo getWifiSocketInfo() {
        return wifiSocketInfo;
    }

    public void setWifiSocketInfo(WifiSocketInfo wifiSocketInfo) {
        this.wifiSocketInfo = wifiSocketInfo;
    }

    @Override
    public String toString() {
        return "GetOrSetWifiSocketInfo{" +
                "getOrSet=" + getOrSet +
                ", socketAOrSocketB=" + socketAOrSocketB +
                ", wifiSocketInfo=" + wifiSocketInfo +
                '}';
    }
}
