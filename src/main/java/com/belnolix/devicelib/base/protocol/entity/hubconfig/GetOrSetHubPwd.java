/*
 * Describes a hub password request and checks it before use. A get, or a set that needs no
 * password, is valid as it stands. Any other set must carry a password that passes isValidHubPwd.
 */
package com.belnolix.devicelib.base.protocol.entity.hubconfig;

import com.belnolix.devicelib.utils.HexUtil;

public class GetOrSetHubPwd {
    public static boolean isValid(GetOrSetHubPwd getOrSetHubPwd) {
        if (getOrSetHubPwd == null) return false;

        if (getOrSetHubPwd.isGetOrSet() || !getOrSetHubPwd.isNeedPwd())
            return true;

        return isValidHubPwd(getOrSetHubPwd.getPwd());
    }

    /**
     * The bound applies to the byte array that HexUtil.getASCIIBytes returns: 6 to 20 bytes
     * inclusive, and a null array fails. So a 5-byte result is rejected and a 20-byte one is
     * accepted.
     */
    public static boolean isValidHubPwd(String hubPwd) {
        byte[] ascii = HexUtil.getASCIIBytes(hubPwd);
        return ascii != null && ascii.length >= 6 && ascii.length <= 20;
    }

    private boolean getOrSet;
    private boolean needPwd;
    private String pwd;

    public GetOrSetHubPwd(boolean getOrSet, boolean needPwd, String pwd) {
        this.getOrSet = getOrSet;
        this.needPwd = needPwd;
        this.pwd = pwd;
    }

    public boolean isGetOrSet() {
        return getOrSet;
    }

    public void setGetOrSet(boolean getOrSet) {
        this.getOrSet = getOrSet;
    }

    public boolean isNeedPwd() {
        return needPwd;
    }

    public void setNeedPwd(boolean needPwd) {
        this.needPwd = needPwd;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    @Override
    public String toString() {
        return "GetOrSetHubPwd{" +
                "getOrSet=" + getOrSet +
                ", needPwd=" + needPwd +
                ", pwd='" + pwd + '\'' +
                '}';
    }
}
