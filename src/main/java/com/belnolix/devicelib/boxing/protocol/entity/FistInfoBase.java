/*
 * Holds the measurements of one punch: its type, out and in times, power, speed, travel distance
 * and a UTC value, each with a plain getter and setter. RealTimeFistInfo extends it with a punch
 * count and chains its toString onto this one.
 */
package com.belnolix.devicelib.boxing.protocol.entity;

public class FistInfoBase {
    /**
     * Can be null, since it is unset until setFistType runs and FistType.getInstance returns null
     * for codes outside 1 to 3.
     */
    private FistType fistType;//拳法，1:直拳1 2。勾拳 3。摆拳

    private int fistOutTime;// 出拳时间

    private int fistInTime;// 收拳时间

    private double fistPower;// 拳力,实时为功率

    private double fistSpeed;//拳速,实时为速度

    private double fistDistance;//拳法行进距离

    /**
     * Boxed, so it stays null until set, unlike the numeric fields, which default to 0; toString
     * then prints null.
     */
    private Long utc;

    public FistType getFistType() {
        return fistType;
    }

    public void setFistType(FistType fistType) {
        this.fistType = fistType;
    }

    public int getFistOutTime() {
        return fistOutTime;
    }

    public void setFistOutTime(int fistOutTime) {
        this.fistOutTime = fistOutTime;
    }

    public int getFistInTime() {
        return fistInTime;
    }

    public void setFistInTime(int fistInTime) {
        this.fistInTime = fistInTime;
    }

    public double getFistPower() {
        return fistPower;
    }

    public void setFistPower(double fistPower) {
        this.fistPower = fistPower;
    }

    public double getFistSpeed() {
        return fistSpeed;
    }

    public void setFistSpeed(double fistSpeed) {
        this.fistSpeed = fistSpeed;
    }

    public double getFistDistance() {
        return fistDistance;
    }

    public void setFistDistance(double fistDistance) {
        this.fistDistance = fistDistance;
    }

    public Long getUtc() {
        return utc;
    }

    public void setUtc(Long utc) {
        this.utc = utc;
    }

    @Override
    public String toString() {
        return "FistInfoBase{" +
                "fistType=" + fistType +
                ", fistOutTime=" + fistOutTime +
                ", fistInTime=" + fistInTime +
                ", fistPower=" + fistPower +
                ", fistSpeed=" + fistSpeed +
                ", fistDistance=" + fistDistance +
                ", utc=" + utc +
                '}';
    }
}
