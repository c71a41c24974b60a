/*
 * Holds a mutable step slot whose setters store values without checks. startUTC in ms and the
 * startTime string are separate fields that nothing keeps in agreement, so a producer must set
 * both. durationInMinutes gives the slot's length, which may be under 15 for the last slot.
 */
package com.belnolix.devicelib.base.protocol.entity;

/**
 * Steps counted in one slot of the step history (15 minutes, the last slot may be shorter).
 */
public class PureStepHistoryData {
    private int steps;
    /**
     * slot start, ms
     */
    private long startUTC;
    /**
     * A text form of the start, independent of startUTC; setting one does not update the other.
     */
    private String startTime;
    /**
     * A plain int with no bound, so a slot of 0 minutes or more than 15 is stored as given.
     */
    private int durationInMinutes;

    public int getSteps() {
        return steps;
    }

    public long getStartUTC() {
        return startUTC;
    }

    public String getStartTime() {
        return startTime;
    }

    public int getDurationInMinutes() {
        return durationInMinutes;
    }

    public void setSteps(int steps) {
        this.steps = steps;
    }

    public void setStartUTC(long startUTC) {
        this.startUTC = startUTC;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setDurationInMinutes(int durationInMinutes) {
        this.durationInMinutes = durationInMinutes;
    }

    @Override
    public String toString() {
        return "PureStepHistoryData{" +
                "steps=" + steps +
                ", startUTC=" + startUTC +
                ", startTime='" + startTime + '\'' +
                ", durationInMinutes=" + durationInMinutes +
                '}';
    }
}
