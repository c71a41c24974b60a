/*
 * Describes a hub remarks request that holds the remarks as raw bytes. isValid passes a get
 * outright and otherwise requires 1 to 40 bytes of remarks.
 */
package com.belnolix.devicelib.base.protocol.entity.hubconfig;

import android.text.TextUtils;

import java.util.Arrays;

public class GetOrSetHubRemarks {
    public static boolean isValid(GetOrSetHubRemarks getOrSetHubRemarks) {
        // getRemarks returns byte[], so this call binds to the byte-array overload, not the String
        // one.
        return getOrSetHubRemarks != null &&
                (getOrSetHubRemarks.isGetOrSet() || isValidHubRemarks(getOrSetHubRemarks.getRemarks()));
    }

    public static boolean isValidHubRemarks(String hubRemarks) {
        if (TextUtils.isEmpty(hubRemarks)) return false;

        // Length is counted in bytes of the platform default charset, UTF-8 on Android. So 14
        // three-byte characters make 42 bytes and fail the 40-byte limit.
        return isValidHubRemarks(hubRemarks.getBytes());
    }

    public static boolean isValidHubRemarks(byte[] hubRemarks) {
        return hubRemarks != null && hubRemarks.length >= 1 && hubRemarks.length <= 40;
    }

    private boolean getOrSet;
    private byte[] remarks;

    public GetOrSetHubRemarks(boolean getOrSet, byte[] remarks) {
        this.getOrSet = getOrSet;
        this.remarks = remarks;
    }

    public boolean isGetOrSet() {
        return getOrSet;
    }

    public void setGetOrSet(boolean getOrSet) {
        this.getOrSet = getOrSet;
    }

    public byte[] getRemarks() {
        return remarks;
    }

    public void setRemarks(byte[] remarks) {
        this.remarks = remarks;
    }

    @Override
    public String toString() {
        return "GetOrSetHubRemarks{" +
                "getOrSet=" + getOrSet +
                ", remarks=" + Arrays.toString(remarks) +
                '}';
    }
}
