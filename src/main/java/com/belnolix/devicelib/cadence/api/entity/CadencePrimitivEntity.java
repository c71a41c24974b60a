/*
 * Holds one parsed sensor packet as raw cumulative counters: wheel revolutions, wheel event time,
 * crank revolutions and crank event time. CadenceModel's parsers fill it and put
 * DATA_NOT_AVAILABLE in the fields that a speed-only or cadence-only packet lacks. The model keeps
 * the latest instance as the baseline that the next packet is compared against.
 */
package com.belnolix.devicelib.cadence.api.entity;

import java.io.Serializable;

/**
 * 类名称:CadencePrimitivEntity
 * 功能描述:踏频、轮速原始数据
 */
public class CadencePrimitivEntity implements Serializable {

    /**
     * 因为踏频、轮速有些字段是没有的，在没有的情况下就记录为-1
     */
    public static final int DATA_NOT_AVAILABLE = -1;

    /**
     * 轮数（累计）
     */
    private int wheelNum = 0;

    /**
     * 轮时间
     */
    private int wheelTime = 0;

    /**
     * 踏频曲柄数
     */
    private int taNum = 0;

    /**
     * 踏频时间
     */
    private int taTime = 0;

    /**
     * 获取轮数
     * @return
     */
    public int getWheelNum() {
        return wheelNum;
    }

    /**
     * 设置轮数
     * @param wheelNum
     */
    public void setWheelNum(int wheelNum) {
        this.wheelNum = wheelNum;
    }

    /**
     * 获取轮时间
     * @return
     */
    public int getWheelTime() {
        // As filled by CadenceModel, this is a 16-bit packet value, so it runs from 0 to 65535 and
        // wraps. Only the difference between two packets carries meaning.
        return wheelTime;
    }

    /**
     * 设置轮时间
     * @param wheelTime
     */
    public void setWheelTime(int wheelTime) {
        this.wheelTime = wheelTime;
    }

    /**
     * 获取踏频曲柄
     * @return
     */
    public int getTaNum() {
        return taNum;
    }

    /**
     * 设置踏频曲柄
     * @param taNum
     */
    public void setTaNum(int taNum) {
        this.taNum = taNum;
    }

    /**
     * 获取踏频时间
     * @return
     */
    public int getTaTime() {
        return taTime;
    }

    /**
     * 设置踏频时间
     * @param taTime
     */
    public void setTaTime(int taTime) {
        this.taTime = taTime;
    }

    /**
     * CadenceProtocol logs this text for each packet it handles.
     */
    @Override
    public String toString() {
        return "CadencePrimitivEntity{" +
                "wheelNum=" + wheelNum +
                ", wheelTime=" + wheelTime +
                ", taNum=" + taNum +
                ", taTime=" + taTime +
                '}';
    }
}
