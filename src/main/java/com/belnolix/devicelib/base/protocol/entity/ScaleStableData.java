/*
 * Holds a mutable bean with getters and setters; it converts nothing and checks no value. The
 * weight is only meaningful together with weightUnit, because no code here normalises the unit.
 * The measurement time is in ms. The float eleImpedance and the int encryptImpedance are separate
 * fields, and setting one leaves the other unchanged.
 */
package com.belnolix.devicelib.base.protocol.entity;

/**
 * A stable weight of the new-protocol scale, real-time or from its history.
 */
public class ScaleStableData {
    /**
     * 称重时间 ms
     */
    private long weightUtc;
    /**
     * 体重
     */
    private float weight;
    /**
     * 电阻抗
     */
    private float eleImpedance;
    /**
     * 体重单位
     */
    private int weightUnit;
    /**
     * 加密阻抗
     */
    private int encryptImpedance;
    /**
     * 体脂秤类型
     */
    private int deviceType;

    public long getWeightUtc() {
        return weightUtc;
    }

    public float getWeight() {
        return weight;
    }

    public float getEleImpedance() {
        return eleImpedance;
    }

    public int getWeightUnit() {
        return weightUnit;
    }

    public int getEncryptImpedance() {
        return encryptImpedance;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public void setWeightUtc(long weightUtc) {
        this.weightUtc = weightUtc;
    }

    /**
     * Stored in whatever unit the producer used; a consumer has to read weightUnit to interpret
     * it.
     */
    public void setWeight(float weight) {
        this.weight = weight;
    }

    public void setEleImpedance(float eleImpedance) {
        this.eleImpedance = eleImpedance;
    }

    public void setWeightUnit(int weightUnit) {
        this.weightUnit = weightUnit;
    }

    /**
     * Kept apart from eleImpedance, so a producer that fills only one leaves the other at 0.
     */
    public void setEncryptImpedance(int encryptImpedance) {
        this.encryptImpedance = encryptImpedance;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    /**
     * Prints the raw stored values, including the unconverted weight and the numeric unit.
     */
    @Override
    public String toString() {
        return "ScaleStableData{" +
                "weightUtc=" + weightUtc +
                ", weight=" + weight +
                ", eleImpedance=" + eleImpedance +
                ", weightUnit=" + weightUnit +
                ", encryptImpedance=" + encryptImpedance +
                ", deviceType=" + deviceType +
                '}';
    }
}
