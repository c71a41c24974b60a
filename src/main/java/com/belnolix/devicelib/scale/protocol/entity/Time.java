/*
 * Holds a timestamp together with a display string made from it by TimeUtils.stampToDate.
 */
package com.belnolix.devicelib.scale.protocol.entity;

import com.belnolix.devicelib.utils.TimeUtils;

public class Time {
    private String formatTime;
    private long timeStamp;

    /**
     * Leaves timeStamp at 0 and formatTime null until the setters are called.
     */
    public Time() {

    }

    public Time(long timeStamp) {
        this.timeStamp = timeStamp;
        formatTime = TimeUtils.stampToDate(timeStamp + "");
    }

    public String getFormatTime() {
        return formatTime;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setFormatTime(String formatTime) {
        this.formatTime = formatTime;
    }

    /**
     * Changes only the stamp; formatTime is not recomputed, so callers must set both to keep them
     * matching.
     */
    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    @Override
    public String toString() {
        return "Time [timeStamp=" + timeStamp + ", formatTime=" + formatTime
                + "]";
    }

}
