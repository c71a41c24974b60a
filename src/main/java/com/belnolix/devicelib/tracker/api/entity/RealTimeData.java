/*
 * Holds one reading of step count, calories and mileage as a plain mutable value with getters,
 * setters and a text form for logging.
 */
package com.belnolix.devicelib.tracker.api.entity;

/**
 * 实时数据实体类
 */

public class RealTimeData {
    /**
     * 步数
     */
    private int step;
    /**
     * 卡路里
     */
    private float calorie;
    /**
     * 行程
     */
    private float mileage;

    /**
     * The no-argument constructor leaves step at 0 and both floats at 0.0 until the setters fill
     * them in.
     */
    public RealTimeData() {
    }

    public RealTimeData(int step, float calorie, float mileage) {
        this.step = step;
        this.calorie = calorie;
        this.mileage = mileage;
    }

    public float getCalorie() {
        return calorie;
    }

    public float getMileage() {
        return mileage;
    }

    public int getStep() {
        return step;
    }

    public void setCalorie(float calorie) {
        this.calorie = calorie;
    }

    public void setMileage(float mileage) {
        this.mileage = mileage;
    }

    public void setStep(int step) {
        this.step = step;
    }

    @Override
    public String toString() {
        // The printed label is RealTimeDataModle rather than the class name, so log searches must
        // match that text.
        return "RealTimeDataModle{" +
                "step=" + step +
                ", calorie=" + calorie +
                ", mileage=" + mileage +
                '}';
    }
}
