/*
 * Three hub login outcomes, numbered 0 to 2 in declaration order, so getInstance(2) gives
 * LoginSuccess and 3 gives null. The enum also offers the same 6-to-20 ASCII byte password check
 * as GetOrSetHubPwd.isValidHubPwd.
 */
package com.belnolix.devicelib.base.protocol.entity.hubconfig;

import com.belnolix.devicelib.utils.HexUtil;

public enum LoginStatus {
    NotNeedPwd(0),
    LoginFailed(1),
    LoginSuccess(2);

    private int val;

    static public boolean isValidHubPwd(String hubPwd) {
        byte[] ascii = HexUtil.getASCIIBytes(hubPwd);
        return ascii != null && ascii.length >= 6 && ascii.length <= 20;
    }

    static public LoginStatus getInstance(int val) {
        LoginStatus[] values = values();
        if (val < 0 || val >= values.length) return null;
        return values[val];
    }

    LoginStatus(int val) {
        this.val = val;
    }

    public int getVal() {
        return val;
    }

    @Override
    public String toString() {
        return "LoginStatus{" +
                "val=" + val +
                "} " + super.toString();
    }
}
