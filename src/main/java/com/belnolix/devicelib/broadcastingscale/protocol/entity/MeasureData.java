/*
 * Holds one decoded scale reading as a mutable bean that Decoder fills through its setters.
 * convertWeightUnitToKg rewrites weight and unit in place, and convertedToKg stops it from scaling
 * twice. For stone-pound it rebuilds the value from the raw weight bytes and weightDivisor, so
 * those must be set before conversion. The nested annotations have source retention and only tag
 * fields through @see.
 */
package com.belnolix.devicelib.broadcastingscale.protocol.entity;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 称重数据
 */
public class MeasureData {

    /**
     * 秤设备
     */
    public static final int DEVICE_TYPE_WEIGH_SCALE = 0;

    /**
     * 体脂秤设备
     */
    public static final int DEVICE_TYPE_BODY_FAT_SCALE = 1;

    /**
     * 单位kg
     */
    public static final int UNIT_KG = 0;

    /**
     * 市斤
     */
    public static final int UNIT_JIN = 1;

    /**
     * 磅
     */
    public static final int UNIT_LB = 2;

    /**
     * 英石
     */
    public static final int UNIT_ST_LB = 3;

    /**
     * 1st换算成kg
     */
    private final static double RATIO_ST_TO_KG = 6.35;

    /**
     * lb->kg
     */
    private final static double RATIO_LB_TO_KG = 0.45359;

    /**
     * 协议版本
     */
    private String version;
    /**
     * 设备id
     */
    private long deviceId;
    /**
     * 设备类型
     *
     * @see DeviceType
     */
    private int deviceType;
    /**
     * 单位
     *
     * @see Unit
     */
    private int unit;
    /**
     * 测量次数
     */
    private int measuringNumber;

    /**
     * 以unit为单位，重量值的整数部分字节。
     */
    private byte weightHighByte;

    /**
     * 以unit为单位，重量值的小数部分字节。
     */
    private byte weightLowByte;


    /**
     * weightHighByte + weightLowByte 的除数
     */
    private int weightDivisor;

    /**
     * 目标重量值，已根据单位转换为对应单位的重量值。
     */
    private double weight;
    /**
     * Stored as Decoder divides it, and unit conversion leaves it untouched.
     */
    private double resistance;

    /**
     * Set only after a successful conversion and never cleared. A later setUnit or setWeight
     * therefore does not trigger a second conversion.
     */
    private boolean convertedToKg;

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public long getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(long deviceId) {
        this.deviceId = deviceId;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public int getUnit() {
        return unit;
    }

    public void setUnit(int unit) {
        this.unit = unit;
    }

    public int getMeasuringNumber() {
        return measuringNumber;
    }

    public void setMeasuringNumber(int measuringNumber) {
        this.measuringNumber = measuringNumber;
    }

    public byte getWeightHighByte() {
        return weightHighByte;
    }

    public void setWeightHighByte(byte weightHighByte) {
        this.weightHighByte = weightHighByte;
    }

    public byte getWeightLowByte() {
        return weightLowByte;
    }

    public void setWeightLowByte(byte weightLowByte) {
        this.weightLowByte = weightLowByte;
    }

    public int getWeightDivisor() {
        return weightDivisor;
    }

    public void setWeightDivisor(int weightDivisor) {
        this.weightDivisor = weightDivisor;
    }

    public double getWeight() {
        return weight;
    }

    public void setWeight(double weight) {
        this.weight = weight;
    }

    public double getResistance() {
        return resistance;
    }

    public void setResistance(double resistance) {
        this.resistance = resistance;
    }

    /**
     * 将重量值转换为kg单位。
     */
    public void convertWeightUnitToKg() {
        // Already-kg values and already-converted values return unchanged, which makes repeated
        // calls harmless.
        if (UNIT_KG == unit || convertedToKg) {
            return;
        }
        boolean unitValid = true;
        switch (unit) {
            case UNIT_LB:
                // 100 lb becomes 45.359 kg.
                weight *= RATIO_LB_TO_KG;
                break;

            case UNIT_JIN:
                // Halving turns 100 jin into 50.0 kg.
                weight /= 2;
                break;

            case UNIT_ST_LB:
                // Stone-pound values are rebuilt from the raw bytes, not from weight. The high
                // byte counts stones, and the low byte counts tenths of a pound; both are unsigned.
                weight = (weightHighByte & 0xFF) * RATIO_ST_TO_KG + ((weightLowByte & 0xFF) / 10.0) * RATIO_LB_TO_KG;
                // With high byte 10, low byte 50 and divisor 1, this gives 63.5 + 5.0 × 0.45359 =
                // 65.76795 kg. The divisor scales the whole sum.
                weight /= weightDivisor;
                break;

            default:
                // An unknown unit code leaves weight, unit and the flag unchanged, so a later call
                // tries again.
                unitValid = false;
                break;
        }

        // The unit switches to kg only when the weight was actually rescaled, which keeps weight
        // and unit consistent.
        if (unitValid) {
            convertedToKg = true;
            unit = UNIT_KG;
        }
    }

    /**
     * Omits the raw bytes, the divisor and the conversion flag.
     */
    @Override
    public String toString() {
        return "MeasureData{" +
                "version=" + version +
                ", deviceId=" + deviceId +
                ", deviceType=" + deviceType +
                ", unit=" + unit +
                ", measuringNumber=" + measuringNumber +
                ", weight=" + weight +
                ", resistance=" + resistance +
                '}';
    }

    /**
     * Has no members and no effect at run time.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Unit {
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface DeviceType {
    }
}
