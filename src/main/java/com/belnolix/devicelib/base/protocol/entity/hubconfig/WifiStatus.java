/*
 * Pairs the progress of a Wi-Fi configuration with whether the device is connected, each as an
 * enum carrying an int code. Both codes map back to constants by ordinal through getInstance, and
 * isValid accepts an object only when both fields are set.
 */
package com.belnolix.devicelib.base.protocol.entity.hubconfig;

/**
 * Wifi状态定义
 */
public class WifiStatus {

    /**
     * Rejects a status built from out-of-range codes, since getInstance returns null for those and
     * the constructor stores nulls as given.
     */
    public static boolean isValid(WifiStatus wifiStatus) {
        return null != wifiStatus && null != wifiStatus.getWifiConfigStatus() && null != wifiStatus.getWifiConnectionStatus();
    }

    public enum WifiConfigStatus {//Wifi配置状态
        Idle(0),//空闲
        Busy(1),//忙碌
        ConfigureFailed(2),//配置失败
        ConfigureSuccess(3),;


        /**
         * Codes follow declaration order: 2 gives ConfigureFailed, 3 gives ConfigureSuccess, and 4
         * or a negative code gives null.
         */
        public static WifiConfigStatus getInstance(int val){
            WifiConfigStatus[] values = WifiConfigStatus.values();
            if (val >= 0 && val < values.length) {
                return values[val];
            } else {
                return null;
            }
        }

        private int val;

        private WifiConfigStatus(int val) {
            this.val = val;
        }

        public int getVal() {
            return val;
        }

        @Override
        public String toString() {
            return "WifiConfigStatus{" +
                    "val=" + val +
                    "} " + super.toString();
        }
    }

    public enum WifiConnectionStatus {//Wifi连接状态
        UNCONNECTED(0),//未连接
        CONNECTED(1),//已连接
        ;

        private int val;

        /**
         * Only 0 and 1 map to a constant; any other code gives null, which isValid then rejects.
         */
        public static WifiConnectionStatus getInstance(int val) {
            WifiConnectionStatus[] values = WifiConnectionStatus.values();
            if (val >= 0 && val < values.length) {
                return values[val];
            } else {
                return null;
            }
        }

        private WifiConnectionStatus(int val) {
            this.val = val;
        }

        public int getVal() {
            return val;
        }

        /**
         * Output looks like WifiConnectionStatus{val=1} CONNECTED, with the name coming from
         * Enum.toString.
         */
        @Override
        public String toString() {
            return "WifiConnectionStatus{" +
                    "val=" + val +
                    "} " + super.toString();
        }
    }

    private WifiConfigStatus wifiConfigStatus;
    private WifiConnectionStatus wifiConnectionStatus;

    /**
     * The only constructor, so both states are supplied together; nulls are not checked here.
     */
    public WifiStatus(WifiConfigStatus wifiConfigStatus, WifiConnectionStatus wifiConnectionStatus) {
        this.wifiConfigStatus = wifiConfigStatus;
        this.wifiConnectionStatus = wifiConnectionStatus;
    }

    public WifiConfigStatus getWifiConfigStatus() {
        return wifiConfigStatus;
    }

    public void setWifiConfigStatus(WifiConfigStatus wifiConfigStatus) {
        this.wifiConfigStatus = wifiConfigStatus;
    }

    public WifiConnectionStatus getWifiConnectionStatus() {
        return wifiConnectionStatus;
    }

    public void setWifiConnectionStatus(WifiConnectionStatus wifiConnectionStatus) {
        this.wifiConnectionStatus = wifiConnectionStatus;
    }

    @Override
    public String toString() {
        return "WifiStatus{" +
                "wifiConfigStatus=" + wifiConfigStatus +
                ", wifiConnectionStatus=" + wifiConnectionStatus +
                '}';
    }

}
