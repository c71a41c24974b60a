/*
 * Holds as text a user's sleep start time and two get-up times, one for normal days and one for
 * the week setting. The constructor fills all three with defaults.
 */
package com.belnolix.devicelib.tracker.api.entity;

/**
 * The accurate sleep model
 *
 */
public class UserSleepTime {
    private String startTime;
    private String normalGetUpTime;
    private String weekGetUpTime;

    /**
     * Defaults use HH:mm text: sleep at 22:00, normal get-up 08:00 and week get-up 08:30; setters
     * store any string unchecked.
     */
    public UserSleepTime() {
        startTime = "22:00";
        normalGetUpTime = "08:00";
        weekGetUpTime = "08:30";
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getNormalGetUpTime() {
        return normalGetUpTime;
    }

    public void setNormalGetUpTime(String normalGetUpTime) {
        this.normalGetUpTime = normalGetUpTime;
    }

    public String getWeekGetUpTime() {
        return weekGetUpTime;
    }

    public void setWeekGetUpTime(String weekGetUpTime) {
        this.weekGetUpTime = weekGetUpTime;
    }
}
