/*
 * Carries one alarm-clock entry as a Serializable bean: an id, a reminder text, a time string, an
 * on/off state and repeat days. All of them go through plain getters and setters that store values
 * without checks.
 */
package com.belnolix.devicelib.tracker.api.entity;

import java.io.Serializable;

/**
 * The alarm clock model
 */
public class AlarmPlanEntity implements Serializable {
    /**
     * Alarm switch
     */
    public static final int STATE_OPEN = 1;
    public static final int STATE_CLOSE = 2;
    /**
     *  alarm clock ID
     */
    private int numbers;
    /**
     * Reminder content
     */
    private String planName;
    /**
     * Reminder time
     */
    private String remindTime;
    /**
     * Alarm switching state
     */
    private int openStatus = STATE_OPEN;
    /**
     * Repeat alarm time
     */
    private int[] repeatDay;

    public int getNumbers() {
        return numbers;
    }

    public void setNumbers(int numbers) {
        this.numbers = numbers;
    }

    public String getPlanName() {
        return planName;
    }

    public void setPlanName(String planName) {
        this.planName = planName;
    }

    public String getRemindTime() {
        return remindTime;
    }

    public void setRemindTime(String remindTime) {
        this.remindTime = remindTime;
    }

    public int getOpenStatus() {
        return openStatus;
    }

    /**
     * Any int is accepted, though only STATE_OPEN and STATE_CLOSE are defined here; a new entity
     * starts at STATE_OPEN.
     */
    public void setOpenStatus(int openStatus) {
        this.openStatus = openStatus;
    }

    public int[] getRepeatDay() {
        return repeatDay;
    }

    /**
     * Stores the caller's array itself, so later edits to that array show through getRepeatDay.
     */
    public void setRepeatDay(int[] repeatDay) {
        this.repeatDay = repeatDay;
    }
}
