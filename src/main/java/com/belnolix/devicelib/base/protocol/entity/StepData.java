/*
 * Holds a mutable step sample whose setters store values without parsing or checks. The two time
 * strings and the long utctime are independent fields that nothing keeps in agreement. Step and
 * calorie counts are plain ints with no bounds, so a negative or zero value is kept as given.
 */
package com.belnolix.devicelib.base.protocol.entity;

/**
 * One step sample of the step history.
 */
public class StepData {
    private String steptime;
    private int stepdata;
    private int caloriedata;
    /**
     * A second free-form time string, stored apart from steptime and utctime.
     */
    private String marktime;
    private long utctime;

    public String getSteptime() {
        return steptime;
    }

    public int getStepdata() {
        return stepdata;
    }

    public int getCaloriedata() {
        return caloriedata;
    }

    public String getMarktime() {
        return marktime;
    }

    public long getUtctime() {
        return utctime;
    }

    public void setSteptime(String steptime) {
        this.steptime = steptime;
    }

    public void setStepdata(int stepdata) {
        this.stepdata = stepdata;
    }

    public void setCaloriedata(int caloriedata) {
        this.caloriedata = caloriedata;
    }

    public void setMarktime(String marktime) {
        this.marktime = marktime;
    }

    public void setUtctime(long utctime) {
        this.utctime = utctime;
    }

    /**
     * Quotes the two string fields so that a null shows as 'null', and prints the numeric fields
     * bare.
     */
    @Override
    public String toString() {
        return "StepData{" +
                "steptime='" + steptime + '\'' +
                ", stepdata=" + stepdata +
                ", caloriedata=" + caloriedata +
                ", marktime='" + marktime + '\'' +
                ", utctime=" + utctime +
                '}';
    }
}
