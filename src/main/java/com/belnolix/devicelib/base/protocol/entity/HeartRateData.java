package com.belnolix.devicelib.base.protocol.entity;

import com.belnolix.devicelib.utils.TimeUtils;

/**
 * One heart-rate sample that sorts by its utc value, smallest first.
 */
public class HeartRateData implements Comparable<HeartRateData> {
    /** UTC时间 */
    private long utc;
    /** 时间 */
    private String time;
    /** 心率值 */
    private int heartRate;

    @Override
    public int compareTo(HeartRateData heartRateData) {
        return Long.compare(this.getUtc(), heartRateData.getUtc());
    }

    public int getHeartRate() {
        return heartRate;
    }

    /**
     * Returns the stored string passed through TimeUtils.formtYMDHMS on every call, while toString
     * prints the raw stored value.
     */
    public String getTime() {
        return TimeUtils.formtYMDHMS(time);
    }

    public long getUtc() {
        return utc;
    }

    public void setHeartRate(int heartRate) {
        this.heartRate = heartRate;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setUtc(long utc) {
        this.utc = utc;
    }

    @Override
    public String toString() {
        return "HeartRateData{" +
                "utc=" + utc +
                ", time='" + time + '\'' +
                ", heartRate=" + heartRate +
                '}';
    }
}
