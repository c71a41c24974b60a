/*
 * Serializable holder for one day's totals: a utc value, totalStpe and totalKcl counts and a time
 * string. Fields are filled through setters with no checks between them, so time is not derived
 * from utc.
 */
package com.belnolix.devicelib.base.protocol.entity;

import java.io.Serializable;

public class DaysTotal implements Serializable {

    private int utc;
    private int totalStpe;
    private int totalKcl;
    private String time;

    public String getTime() {
        return time;
    }

    public int getTotalKcl() {
        return totalKcl;
    }

    public int getTotalStpe() {
        return totalStpe;
    }

    public int getUtc() {
        return utc;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setTotalKcl(int totalKcl) {
        this.totalKcl = totalKcl;
    }

    public void setTotalStpe(int totalStpe) {
        this.totalStpe = totalStpe;
    }

    public void setUtc(int utc) {
        this.utc = utc;
    }

    /**
     * A null time prints as 'null', with the quotes around it.
     */
    @Override
    public String toString() {
        return "DaysTotal{" +
                "utc=" + utc +
                ", totalStpe=" + totalStpe +
                ", totalKcl=" + totalKcl +
                ", time='" + time + '\'' +
                '}';
    }
}
