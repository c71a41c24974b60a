/*
 * Pairs a BUserInfo with body-composition values for that user and an int unit code, all held in
 * plain fields that are set and read through accessors with no checks. Unlike BMeasureResultInfo,
 * bmi is a float here, so copying it into that class needs an explicit int conversion.
 */
package com.belnolix.devicelib.scale.protocol.entity;

public class BUserFatInfo {
    private float bmi;

    private float bmr;

    private float bone;

    private float fat;

    private float muscle;
    private int unit;
    /**
     * Holds the reference given to setUser; the object is not copied, so later changes to it show
     * through here.
     */
    private BUserInfo user;
    private float visceralFat;
    private float water;

    public float getBmi() {
        return bmi;
    }

    public float getBmr() {
        return bmr;
    }

    public float getBone() {
        return bone;
    }

    public float getFat() {
        return fat;
    }

    public float getMuscle() {
        return muscle;
    }

    public int getUnit() {
        return unit;
    }

    public BUserInfo getUser() {
        return user;
    }

    public float getVisceralFat() {
        return visceralFat;
    }

    public float getWater() {
        return water;
    }

    public void setBmi(float bmi) {
        this.bmi = bmi;
    }

    public void setBmr(float bmr) {
        this.bmr = bmr;
    }

    public void setBone(float bone) {
        this.bone = bone;
    }

    public void setFat(float fat) {
        this.fat = fat;
    }

    public void setMuscle(float muscle) {
        this.muscle = muscle;
    }

    public void setUnit(int unit) {
        this.unit = unit;
    }

    public void setUser(BUserInfo user) {
        this.user = user;
    }

    public void setVisceralFat(float visceralFat) {
        this.visceralFat = visceralFat;
    }

    public void setWater(float water) {
        this.water = water;
    }

    @Override
    public String toString() {
        // String concatenation embeds the user's own toString, or the text null when no user has
        // been set.
        return "BUserFatInfo [user=" + user + ", unit=" + unit + ", fat=" + fat
                + ", water=" + water + ", bone=" + bone + ", muscle=" + muscle
                + ", bmr=" + bmr + ", bmi=" + bmi + ", visceralFat="
                + visceralFat + "]";
    }

}
