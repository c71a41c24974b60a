/*
 * Holds the router settings used to join a network in station mode: SSID, password, authentication
 * mode and encryption algorithm, the last two also carried as int codes. The two enums can be
 * built from an int code by ordinal or from free text by keyword search. isValid checks the SSID
 * and then requires a 1–32 byte password unless the network is OPEN with NONE encryption.
 */
package com.belnolix.devicelib.base.protocol.entity.hubconfig;

import android.text.TextUtils;

/**
 * Wifi sta模式，路由信息定义
 */
public class WifiStaInfo {

    public enum AuthMode {//认证授权方式
        INVALID(0),
        OPEN(1),
        SHARED(2),
        WPAPSK(3),
        WAP2PSK(4),;

        private int val;

        /**
         * Ordinal lookup: 4 gives WAP2PSK, while codes outside 0–4 give null rather than INVALID.
         */
        public static AuthMode getInstance(int val) {
            AuthMode[] values = AuthMode.values();
            if (val >= 0 && val < values.length) {
                return values[val];
            } else {
                return null;
            }
        }

        /**
         * 根据字符串获取认证类型
         */
        public static AuthMode getAuthMode(String authModeStr) {
            // Null or empty text maps to INVALID rather than null.
            if(TextUtils.isEmpty(authModeStr)){
                return INVALID;
            }

            AuthMode authMode = INVALID;

            // Keywords are tested in order and only in all-upper or all-lower case, so the first
            // match wins: "WPAPSKWPA2PSK" maps to WAP2PSK because the WPA2 test runs first, while
            // mixed case such as "Wpa2Psk", or text with no keyword, falls back to INVALID.
            if (authModeStr.contains("WPA2PSK") || authModeStr.contains("wpa2psk")) {
                authMode = AuthMode.WAP2PSK;
            } else if (authModeStr.contains("WPAPSK") || authModeStr.contains("wpapsk")
                    || authModeStr.contains("WPA1PSK") || authModeStr.contains("wpa1psk")) {
                authMode = AuthMode.WPAPSK;
            } else if(authModeStr.contains("SHARED") || authModeStr.contains("shared")){
                authMode = AuthMode.SHARED;
            } else if(authModeStr.contains("OPEN") || authModeStr.contains("open")){
                authMode = AuthMode.OPEN;
            }

            return authMode;
        }

        private AuthMode(int val) {
            this.val = val;
        }

        public int getVal() {
            return val;
        }

        @Override
        public String toString() {
            return "AuthMode{" +
                    "val=" + val +
                    "} " + super.toString();
        }
    }

    public enum EncryptionAlgorithm {//加密算法
        INVALID(0),
        NONE(1),
        WEP_H(2),
        WEP_A(3),
        TKIP(4),
        AES(5),;

        private int val;

        /**
         * Ordinal lookup: 5 gives AES, and out-of-range codes give null.
         */
        public static EncryptionAlgorithm getInstance(int val) {
            EncryptionAlgorithm[] values = EncryptionAlgorithm.values();
            if (val >= 0 && val < values.length) {
                return values[val];
            } else {
                return null;
            }
        }

        public  static  EncryptionAlgorithm getEncryptionAlgorithm(String encryptionAlgorithmStr){
            if(TextUtils.isEmpty(encryptionAlgorithmStr)){
                return INVALID;
            }

            EncryptionAlgorithm encryptionAlgorithm = INVALID;
            // Same first-match order: "TKIPAES" yields AES because AES is tested first, and the
            // WEP variants match with either underscore or hyphen, e.g. "wep-a" yields WEP_A.
            if (encryptionAlgorithmStr.contains("AES") || encryptionAlgorithmStr.contains("aes")) {
                encryptionAlgorithm = AES;
            } else if(encryptionAlgorithmStr.contains("TKIP") || encryptionAlgorithmStr.contains("tkip") ){
                encryptionAlgorithm = TKIP;
            } else if(encryptionAlgorithmStr.contains("WEP_A") || encryptionAlgorithmStr.contains("wep_a")
                    || encryptionAlgorithmStr.contains("WEP-A") || encryptionAlgorithmStr.contains("wep-a") ){
                encryptionAlgorithm = WEP_A;
            } else if(encryptionAlgorithmStr.contains("WEP_H") || encryptionAlgorithmStr.contains("wep_h")
                    || encryptionAlgorithmStr.contains("WEP-H") || encryptionAlgorithmStr.contains("wep-h") ){
                encryptionAlgorithm = WEP_H;
            } else if(encryptionAlgorithmStr.contains("NONE") || encryptionAlgorithmStr.contains("none") ){
                encryptionAlgorithm = NONE;
            }
            return encryptionAlgorithm;
        }

        private EncryptionAlgorithm(int val) {
            this.val = val;
        }

        public int getVal() {
            return val;
        }

        @Override
        public String toString() {
            return "EncryptionAlgorithm{" +
                    "val=" + val +
                    "} " + super.toString();
        }
    }

    /**
     * Only the pair OPEN with NONE skips the password check; OPEN with WEP_H, or a null authMode,
     * still needs a valid password. A null object or an SSID that fails isValidSSID gives false.
     */
    public static boolean isValid(WifiStaInfo wifiStaInfo) {
        return null != wifiStaInfo && isValidSSID(wifiStaInfo.getSsid())
                &&  ((wifiStaInfo.authMode == WifiStaInfo.AuthMode.OPEN  && wifiStaInfo.encryptionAlgorithm == EncryptionAlgorithm.NONE) || isValidWifiPwd(wifiStaInfo.getPwd()));
    }

    public static boolean isValidSSID(String ssid) {
        if (TextUtils.isEmpty(ssid)) {
            return false;
        }

        return isValidSSID(ssid.getBytes());

    }

    /**
     * Limits are in bytes of the default charset, not characters, so a 12-character SSID made of
     * 3-byte UTF-8 characters is 36 bytes and fails the 32-byte limit.
     */
    public static boolean isValidSSID(byte[] ssid) {
        if(null == ssid){
            return false;
        }

        return !TextUtils.isEmpty(new String(ssid)) && ssid.length >= 1 && ssid.length <= 32;
    }


    public static boolean isValidWifiPwd(String wifiPwd) {
        if (TextUtils.isEmpty(wifiPwd)) {
            return false;
        }

        return isValidWifiPwd(wifiPwd.getBytes());
    }


    /**
     * Same 1–32 byte rule as the SSID; a null or empty array returns false.
     */
    public static boolean isValidWifiPwd(byte[] wifiPwd) {
        if(null == wifiPwd){
            return false;
        }

       return !TextUtils.isEmpty(new String(wifiPwd)) && wifiPwd.length >= 1 && wifiPwd.length <= 32;
    }

    /**
     * 连接的热点名字
     */
    private String ssid;
    /**
     * 连接密码
     */
    private String pwd;
    /**
     * 认证授权方式
     */
    private AuthMode authMode;
    /**
     * 加密算法
     */
    private EncryptionAlgorithm encryptionAlgorithm;

    public WifiStaInfo() {
    }

    public WifiStaInfo(String ssid, String pwd, AuthMode authMode, EncryptionAlgorithm encryptionAlgorithm) {
        this.ssid = ssid;
        this.pwd = pwd;
        this.authMode = authMode;
        this.encryptionAlgorithm = encryptionAlgorithm;
    }

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public AuthMode getAuthMode() {
        return authMode;
    }

    public void setAuthMode(AuthMode authMode) {
        this.authMode = authMode;
    }

    public EncryptionAlgorithm getEncryptionAlgorithm() {
        return encryptionAlgorithm;
    }

    public void setEncryptionAlgorithm(EncryptionAlgorithm encryptionAlgorithm) {
        this.encryptionAlgorithm = encryptionAlgorithm;
    }

    @Override
    public String toString() {
        return "WifiStaInfo{" +
                "ssid='" + ssid + '\'' +
                ", pwd='" + pwd + '\'' +
                ", authMode=" + authMode +
                ", encryptionAlgorithm=" + encryptionAlgorithm +
                '}';
    }

}
