/*
 * Holds one real-time heart rate reading: device address, heart rate, timestamp and the RR
 * intervals that came with it. The interval list is final and starts empty, and it has no setter,
 * so callers fill it through getIntervalList. toString leaves the intervals out.
 */
package com.belnolix.devicelib.base.protocol.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * Description:实时心率
 */
 
public class RTHeartRate {
    /**
     * 设备地址
     */
    private String mac;
    /**
     * 心率
     */
    private int heartRate;
    /**
     * 心率时间戳
     */
    private long utc;
    /**
     * RR intervals that came with the heart rate
     */
    private final List<Integer> intervalList = new ArrayList<>();

    public RTHeartRate() {
    }

    /**
     * Sets only the three plain values, so the interval list stays empty until a caller adds to
     * it.
     */
    public RTHeartRate(String mac, int heartRate,long utc) {
        this.mac = mac;
        this.heartRate = heartRate;
        this.utc = utc;
    }

    public int getHeartRate() {
        return heartRate;
    }

    public String getMac() {
        return mac;
    }

    /**
     * Returns the live final list, which is the only way to add RR intervals.
     */
    public List<Integer> getIntervalList() {
        return intervalList;
    }

    public long getUtc() {
        return utc;
    }

    public void setHeartRate(int heartRate) {
        this.heartRate = heartRate;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setUtc(long utc) {
        this.utc = utc;
    }

    @Override
    public String toString() {
        return "RTHeartRate{" +
                "mac='" + mac + '\'' +
                ", heartRate=" + heartRate +
                ", utc=" + utc +
                '}';
    }
}
