/*
 * Stores the settings of a health reminder: a morning window and an afternoon window, each kept as
 * start and end hour and minute ints, plus a reminder interval. Fields default to 0, and setters
 * store any value without range checks. The type and switch constants are declared here, but no
 * field of this class holds them.
 */
package com.belnolix.devicelib.tracker.api.entity;

/**
 * Health reminder settings
 */
public class HealthSetEntity {
    /**
     * Type of remind
     */
    public static final int TYPE_WATER = 1;//Drink water
    public static final int TYPE_MOVE = 2;//Move
    /**
     *  switch
     */
    public static final int STATE_OPEN = 1;
    public static final int STATE_CLOSE = 2;
    /**
     * in the morning
     */
    private int amStartHH;
    /**
     * Each time is split into an hour field and a minute field, so 08:30 is set as amStartHH 8 and
     * amStartMM 30.
     */
    private int amStartMM;
    private int amEndHH;
    private int amEndMM;
    /**
     * afternoon
     */
    private int pmStartHH;
    /**
     * The afternoon window uses the same hour/minute split as the morning one, and nothing here
     * checks that the start comes before the end.
     */
    private int pmStartMM;
    private int pmEndHH;
    private int pmEndMM;
    /**
     * The interval of reminding
     */
    private int intervalTime;

    public int getAmStartHH() {
        return amStartHH;
    }

    public void setAmStartHH(int amStartHH) {
        this.amStartHH = amStartHH;
    }

    public int getAmStartMM() {
        return amStartMM;
    }

    public void setAmStartMM(int amStartMM) {
        this.amStartMM = amStartMM;
    }

    public int getAmEndHH() {
        return amEndHH;
    }

    public void setAmEndHH(int amEndHH) {
        this.amEndHH = amEndHH;
    }

    public int getAmEndMM() {
        return amEndMM;
    }

    public void setAmEndMM(int amEndMM) {
        this.amEndMM = amEndMM;
    }

    public int getPmStartHH() {
        return pmStartHH;
    }

    public void setPmStartHH(int pmStartHH) {
        this.pmStartHH = pmStartHH;
    }

    public int getPmStartMM() {
        return pmStartMM;
    }

    public void setPmStartMM(int pmStartMM) {
        this.pmStartMM = pmStartMM;
    }

    public int getPmEndHH() {
        return pmEndHH;
    }

    public void setPmEndHH(int pmEndHH) {
        this.pmEndHH = pmEndHH;
    }

    public int getPmEndMM() {
        return pmEndMM;
    }

    public void setPmEndMM(int pmEndMM) {
        this.pmEndMM = pmEndMM;
    }

    public int getIntervalTime() {
        return intervalTime;
    }

    public void setIntervalTime(int intervalTime) {
        this.intervalTime = intervalTime;
    }
}
