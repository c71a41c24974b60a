/*
 * Holds one body-composition measurement as eight plain fields, filled through setters and read
 * through getters with no validation or derived values. Any field never set stays at 0, and
 * toString lists all eight for logging.
 */
package com.belnolix.devicelib.scale.protocol.entity;

public class BMeasureResultInfo {
    /**
     * Kept as an int, unlike the float fields beside it, so a fractional BMI has to be converted
     * by the caller before setBmi will take it.
     */
    private int bmi;
    private float bmr;
    private float bodyFat;
    private float bone;
    private float muscleMass;
    private float visceralFat;
    private float water;
    private float weight;

    public int getBmi() {
        return bmi;
    }

    public float getBmr() {
        return bmr;
    }

    public float getBodyFat() {
        return bodyFat;
    }

    public float getBone() {
        return bone;
    }

    public float getMuscleMass() {
        return muscleMass;
    }

    public float getVisceralFat() {
        return visceralFat;
    }

    public float getWater() {
        return water;
    }

    public float getWeight() {
        return weight;
    }

    public void setBmi(int bmi) {
        this.bmi = bmi;
    }

    public void setBmr(float bmr) {
        this.bmr = bmr;
    }

    public void setBodyFat(float bodyfat) {
        this.bodyFat = bodyfat;
    }

    public void setBone(float bone) {
        this.bone = bone;
    }

    public void setMuscleMass(float muscle) {
        this.muscleMass = muscle;
    }

    public void setVisceralFat(float visceralFat) {
        this.visceralFat = visceralFat;
    }

    public void setWater(float water) {
        this.water = water;
    }

    public void setWeight(float weight) {
        this.weight = weight;
    }

    @Override
    public String toString() {
        // Prints weight first and bmr last, an order that differs from the field declarations
        // above.
        return "BMeasureResultInfo [weight=" + weight + ", bodyFat=" + bodyFat
                + ", bmi=" + bmi + ", visceralFat=" + visceralFat
                + ", muscleMass=" + muscleMass + ", water=" + water + ", bone="
                + bone + ", bmr=" + bmr + "]";
    }

}
