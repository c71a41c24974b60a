/*
 * Holds the clock time of a message as public hour, minute and second fields plus a UTC value, all
 * zero by default.
 */
package com.belnolix.devicelib.tracker.api.entity;

/**
 * Time of a message on the Android client
 *
 */
public class AndroidMsgTime {
    public int msgWhenHH = 0;
    public int msgWhenMM = 0;
    public int msgWhenSS = 0;
    public long msgUTC = 0;

    /**
     * Equality compares only hour, minute and second, and msgUTC is ignored, so two 10:05:30 times
     * are equal whatever their UTC values.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AndroidMsgTime that = (AndroidMsgTime) o;

        if (msgWhenHH != that.msgWhenHH) return false;
        if (msgWhenMM != that.msgWhenMM) return false;
        return msgWhenSS == that.msgWhenSS;

    }

    /**
     * Uses the same three fields as equals so equal objects share a hash; 1:2:3 gives
     * (1*31+2)*31+3 = 1026.
     */
    @Override
    public int hashCode() {
        int result = msgWhenHH;
        result = 31 * result + msgWhenMM;
        result = 31 * result + msgWhenSS;
        return result;
    }

    @Override
    public String toString() {
        return "AndroidMsgTime{" +
                "msgWhenHH=" + msgWhenHH +
                ", msgWhenMM=" + msgWhenMM +
                ", msgWhenSS=" + msgWhenSS +
                '}';
    }
}
