/*
 * Holds one real-time scale reading: weight with a unit code, impedance, encrypted impedance,
 * device type and a weight timestamp. The setters for weight and both impedances round the value
 * first, and the other setters store their value as given. weightUnit starts as UNIT_KG (0), and
 * the codes run from 0 to 3.
 */
package com.belnolix.devicelib.base.protocol.entity;

import com.belnolix.devicelib.utils.Utils;

public class ScaleRTEntity {
    /**
     * 单位：kg
     */
    public static final int UNIT_KG = 0;
    /**
     * 单位：磅
     */
    public static final int UNIT_LB = 1;
    /**
     * 单位：st
     */
    public static final int UNIT_ST = 2;
    /**
     * 单位：斤
     */
    public static final int UNIT_G = 3;

    /**
     * 体重
     */
    private float weight;
    /**
     * 体重单位
     */
    private int weightUnit = UNIT_KG;
    /**
     * 阻抗
     */
    private float eleImpedance;
    /**
     * 加密阻抗
     */
    private float encryptImpedance;

    /**
     * 设备类型
     */
    private int deviceType;

    private long weightUtc;



    public int getDeviceType() {
        return deviceType;
    }

    public float getEleImpedance() {
        return eleImpedance;
    }

    public float getEncryptImpedance() {
        return encryptImpedance;
    }

    public float getWeight() {
        return weight;
    }

    public int getWeightUnit() {
        return weightUnit;
    }

    public long getWeightUtc() {
        return weightUtc;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public void setEleImpedance(float eleImpedance) {
        // Each float setter passes the value to Utils.getReservedDecimal with 1 as the second
        // argument and casts the result back to float, so the stored value is the rounded form and
        // not the raw input.
        this.eleImpedance = (float) Utils.getReservedDecimal(eleImpedance,1);
    }

    public void setEncryptImpedance(float encryptImpedance) {
        this.encryptImpedance = (float) Utils.getReservedDecimal(encryptImpedance,1);
    }

    public void setWeight(float weight) {
        this.weight = (float) Utils.getReservedDecimal(weight,1);
    }

    /**
     * Takes any int without checking it against the UNIT_ codes 0 to 3.
     */
    public void setWeightUnit(int weightUnit) {
        this.weightUnit = weightUnit;
    }

    public void setWeightUtc(long weightUtc) {
        this.weightUtc = weightUtc;
    }

    @Override
    public String toString() {
        // Prints weight, unit and both impedances only; device type and weightUtc are left out.
        return "ScaleRTEntity{" +
                "weight=" + weight +
                ", weightUnit=" + weightUnit +
                ", eleImpedance=" + eleImpedance +
                ", encryptImpedance=" + encryptImpedance +
                '}';
    }
}
