/*
 * Describes a socket endpoint for the Wi-Fi link: host as IP or domain text, port, TCP or UDP
 * protocol and server or client role, with protocol and role each carried as an int code. isValid
 * combines the host check, the int port range test and non-null protocol and role. Port checks
 * come in string, byte-array and int forms that all end in the same 0–65535 range test, and
 * getPortByteArray produces the decimal text that the byte-array check reads back.
 */
package com.belnolix.devicelib.base.protocol.entity.hubconfig;

import android.text.TextUtils;

import com.belnolix.devicelib.utils.Utils;

/**
 * Wifi网络套接字 定义
 */
public class WifiSocketInfo {

    public enum NetworkProtocol {//网络通讯协议
        TCP(0),
        UDP(1),;

        private int val;

        /**
         * Looks up by ordinal, which matches the codes because they follow declaration order:
         * getInstance(1) gives UDP, while 2 or -1 give null instead of throwing, so callers must
         * null-check.
         */
        public static NetworkProtocol getInstance(int val) {
            NetworkProtocol[] values = NetworkProtocol.values();
            if (val >= 0 && val < values.length) {
                return values[val];
            } else {
                return null;
            }
        }

        private NetworkProtocol(int val) {
            this.val = val;
        }

        public int getVal() {
            return val;
        }

        /**
         * Prints the code plus the constant name from Enum.toString, e.g. NetworkProtocol{val=0}
         * TCP.
         */
        @Override
        public String toString() {
            return "NetworkProtocol{" +
                    "val=" + val +
                    "} " + super.toString();
        }
    }

    public enum NetworkRole {//网络角色
        SERVER(0),
        CLIENT(1),;

        private int val;

        /**
         * Same ordinal lookup as NetworkProtocol: 0 gives SERVER, 1 gives CLIENT, anything else
         * gives null.
         */
        public static NetworkRole getInstance(int val) {
            NetworkRole[] values = NetworkRole.values();
            if (val >= 0 && val < values.length) {
                return values[val];
            } else {
                return null;
            }
        }

        private NetworkRole(int val) {
            this.val = val;
        }

        public int getVal() {
            return val;
        }

        @Override
        public String toString() {
            return "NetworkRole{" +
                    "val=" + val +
                    "} " + super.toString();
        }
    }

    /**
     * A null object, a null protocol or role, or a failing host check gives false; the port is the
     * int field, so only the range test applies to it.
     */
    public static boolean isValid(WifiSocketInfo wifiSocketInfo) {
        return null != wifiSocketInfo && isValidIpOrDomainName(wifiSocketInfo.getIpOrDomainName())
                && isValidPort(wifiSocketInfo.port) && wifiSocketInfo.networkProtocol != null && wifiSocketInfo.networkRole != null;
    }

    public static boolean isValidIpOrDomainName(String ipOrDomainName) {
        if (TextUtils.isEmpty(ipOrDomainName)) {
            return false;
        }
        return isValidIpOrDomainName(ipOrDomainName.getBytes());
    }

    /**
     * Utils.isDomainName must accept the decoded text, and the byte length must then be 1 to 67,
     * counted in the default charset; an empty array fails the length test.
     */
    public static boolean isValidIpOrDomainName(byte[] ipOrDomainName) {
        //简单判断域名，IPV4，IPV6格式， 长度 3+64
        return Utils.isDomainName(new String(ipOrDomainName)) && ipOrDomainName.length >= 1 && ipOrDomainName.length <= 64 + 3;
    }

    /**
     * Any parse failure, including null, blank text or a value beyond int range, prints the stack
     * trace and returns false; "80" passes, but " 80" fails because parseInt does not trim.
     */
    public static boolean isValidPort(String portStr) {
        int port;
        try {
            port = Integer.parseInt(portStr);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return isValidPort(port);
    }

    /**
     * Checks length before parsing: at most 5 bytes, the width of "65535", so "65536" passes the
     * length test and then fails the range test, while "100000" is rejected without parsing.
     */
    public static boolean isValidPort(byte[] port) {
        String portStr = new String(port);
        boolean ret = !TextUtils.isEmpty(portStr) && port.length >= 1 && port.length <= String.valueOf(65535).length();//外层，长度
        if (ret == false) {
            return ret;
        }
        int portVal;
        try {
            portVal = Integer.valueOf(portStr);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        //内层 大小
        return isValidPort(portVal);
    }

    /**
     * Inclusive range, so both 0 and 65535 are accepted.
     */
    public static boolean isValidPort(int port) {
        return port >= 0 && port <= 65535;
    }


    private String ipOrDomainName;
    private int port;
    /**
     * 网络通讯协议
     */
    private NetworkProtocol networkProtocol;
    /**
     * 网络角色
     */
    private NetworkRole networkRole;

    public WifiSocketInfo() {
    }

    public WifiSocketInfo(String ipOrDomainName, int port, WifiSocketInfo.NetworkProtocol networkProtocol, WifiSocketInfo.NetworkRole networkRole) {
        this.ipOrDomainName = ipOrDomainName;
        this.port = port;
        this.networkProtocol = networkProtocol;
        this.networkRole = networkRole;
    }

    public String getIpOrDomainName() {
        return ipOrDomainName;
    }

    public void setIpOrDomainName(String ipOrDomainName) {
        this.ipOrDomainName = ipOrDomainName;
    }

    public int getPort() {
        return port;
    }

    /**
     * Decimal text of the port in the default charset, e.g. 8080 becomes the four bytes of "8080",
     * which isValidPort(byte[]) accepts.
     */
    public byte[] getPortByteArray() {
        String portStr = String.valueOf(port);
        return portStr.getBytes();
    }

    public void setPort(int port) {
        this.port = port;
    }

    public NetworkProtocol getNetworkProtocol() {
        return networkProtocol;
    }

    public void setNetworkProtocol(NetworkProtocol networkProtocol) {
        this.networkProtocol = networkProtocol;
    }

    public NetworkRole getNetworkRole() {
        return networkRole;
    }

    public void setNetworkRole(NetworkRole networkRole) {
        this.networkRole = networkRole;
    }

    @Override
    public String toString() {
        return "WifiSocketInfo{" +
                "ipOrDomainName='" + ipOrDomainName + '\'' +
                ", port=" + port +
                ", networkProtocol=" + networkProtocol +
                ", networkRole=" + networkRole +
                '}';
    }

}
