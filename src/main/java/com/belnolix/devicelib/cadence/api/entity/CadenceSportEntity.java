/*
 * Carries the result of comparing two consecutive packets: how many crank and wheel revolutions
 * occurred, how many timer ticks elapsed, and the resulting revolutions per minute.
 * CadenceModel.handleCadenceData creates one for each packet after the first and fills every field
 * through the setters. Fields for an absent sensor stay at 0, not DATA_NOT_AVAILABLE.
 */
package com.belnolix.devicelib.cadence.api.entity;

import java.io.Serializable;

/**
 * 类名称:CadenceSportEntity
 * 功能描述:踏频、轮速相关数据
 */
public class CadenceSportEntity implements Serializable {

    /**
     * 因为踏频、轮速有些字段是没有的，在没有的情况下就记录为-1
     */
    public static final int DATA_NOT_AVAILABLE = -1;

    /**
     * 曲柄踏频圈数
     */
    private int cadenceClyNumber = 0;

    /**
     * 曲柄踏频时间
     */
    private int cadenceTime = 0;

    /**
     * 踏频速率
     */
    private float cadenceRate = 0;

    /**
     * 车轮圈数
     */
    private int wheelClyNumber = 0;

    /**
     * 车轮周长时间
     */
    private int wheelTime = 0;

    /**
     * 轮速
     */
    private float wheelRate = 0;

    /**
     * Starts with every count, time and rate at 0, which is also what an absent sensor ends up
     * reporting.
     */
    public CadenceSportEntity() {

    }

    /**
     * Crank revolutions since the previous packet. A raw counter that steps backwards is reported
     * as 0.
     */
    public int getCadenceClyNumber() {
        return cadenceClyNumber;
    }

    public void setCadenceClyNumber(int cadenceClyNumber) {
        this.cadenceClyNumber = cadenceClyNumber;
    }

    /**
     * Crank timer ticks since the previous packet, already corrected for the 16-bit timer wrapping
     * past 65535.
     */
    public int getCadenceTime() {
        return cadenceTime;
    }

    public void setCadenceTime(int cadenceTime) {
        this.cadenceTime = cadenceTime;
    }

    /**
     * Crank revolutions per minute, e.g. 3 revolutions over 2048 ticks give 3 * 60 * 1024 / 2048 =
     * 90.
     */
    public float getCadenceRate() {
        return cadenceRate;
    }

    public void setCadenceRate(float cadenceRate) {
        this.cadenceRate = cadenceRate;
    }

    /**
     * Wheel revolutions since the previous packet, clamped to 0 like the crank count.
     */
    public int getWheelClyNumber() {
        return wheelClyNumber;
    }

    public void setWheelClyNumber(int wheelClyNumber) {
        this.wheelClyNumber = wheelClyNumber;
    }

    public int getWheelTime() {
        return wheelTime;
    }

    public void setWheelTime(int wheelTime) {
        this.wheelTime = wheelTime;
    }

    /**
     * Wheel revolutions per minute since the previous packet, computed the same way as the
     * cadence rate.
     */
    public float getWheelRate() {
        return wheelRate;
    }

    public void setWheelRate(float wheelRate) {
        this.wheelRate = wheelRate;
    }

    @Override
    public String toString() {
        return "CadenceSportEntity{" +
                "cadenceClyNumber=" + cadenceClyNumber +
                ", cadenceTime=" + cadenceTime +
                ", cadenceRate=" + cadenceRate +
                ", wheelClyNumber=" + wheelClyNumber +
                ", wheelTime=" + wheelTime +
                ", wheelRate=" + wheelRate +
                '}';
    }
}
