/*
 * Describes a station Wi-Fi request whose Operation is either a get or a direct set, with a
 * WifiStaInfo payload. isValid rejects a missing request or a missing operation. It accepts a get
 * without looking at the payload and hands any set to WifiStaInfo.isValid.
 */
package com.belnolix.devicelib.base.protocol.entity.hubconfig;

public class GetOrSetWifiStaInfo {
    public enum Operation {
        GetWifiStaInfo(0),
        SetWifiStaInfoDirectly(1);

        private int val;

        /**
         * Indexes values() by position, which equals val only because the constants are declared
         * with 0 and 1 in order. So 1 gives SetWifiStaInfoDirectly and 2 gives null.
         */
        static public Operation getInstance(int val) {
            Operation[] values = values();
            if (val < 0 || val >= values.length) return null;
            return values[val];
        }

        Operation(int val) {
            this.val = val;
        }

        public int getVal() {
            return val;
        }

        @Override
        public String toString() {
            // super.toString() yields the constant name, so SetWifiStaInfoDirectly prints as
            // Operation{val=1} SetWifiStaInfoDirectly.
            return "Operation{" +
                    "val=" + val +
                    "} " + super.toString();
        }
    }

    public static boolean isValid(GetOrSetWifiStaInfo getOrSetWifiStaInfo) {
        if (getOrSetWifiStaInfo == null || getOrSetWifiStaInfo.getOperation() == null)
            return false;

        if (Operation.GetWifiStaInfo == getOrSetWifiStaInfo.getOperation())
            return true;
        return WifiStaInfo.isValid(getOrSetWifiStaInfo.getWifiStaInfo());
    }

    private Operation operation;
    private WifiStaInfo wifiStaInfo;

    public GetOrSetWifiStaInfo(Operation operation, WifiStaInfo wifiStaInfo) {
        this.operation = operation;
        this.wifiStaInfo = wifiStaInfo;
    }

    public Operation getOperation() {
        return operation;
    }

    public void setOperation(Operation operation) {
        this.operation = operation;
    }

    public WifiStaInfo getWifiStaInfo() {
        return wifiStaInfo;
    }

    public void setWifiStaInfo(WifiStaInfo wifiStaInfo) {
        this.wifiStaInfo = wifiStaInfo;
    }

    @Override
    public String toString() {
        return "GetOrSetWifiStaInfo{" +
                "operation=" + operation +
                ", wifiStaInfo=" + wifiStaInfo +
                '}';
    }
}
