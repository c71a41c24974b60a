/*
 * Holds the difference between two consecutive packets as JumpModel.handleJumpData computes it,
 * plus a toString for logging.
 */
package com.belnolix.devicelib.jump.api.entity;

import java.io.Serializable;

public class JumpSportData implements Serializable {

    /**
     * Holds jumpTime divided by 1024, which is the seconds between the two packets; for example,
     * 512 ticks give 0.5.
     */
    private float jumpDataRate;//跳绳单次动作间隔时间
    private int jumpNumbers;//收到的跳绳次数
    /**
     * Elapsed time in 1/1024-second ticks, already corrected when the 16-bit counter wraps.
     */
    private int jumpTime;//跳绳时间

    public float getJumpDataRate() {
        return jumpDataRate;
    }

    public void setJumpDataRate(float jumpDataRate) {
        this.jumpDataRate = jumpDataRate;
    }

    public int getJumpNumbers() {
        return jumpNumbers;
    }

    public void setJumpNumbers(int jumpNumbers) {
        this.jumpNumbers = jumpNumbers;
    }

    public int getJumpTime() {
        return jumpTime;
    }

    public void setJumpTime(int jumpTime) {
        this.jumpTime = jumpTime;
    }

    @Override
    public String toString() {
        return "JumpSportData{" +
                "jumpDataRate=" + jumpDataRate +
                ", jumpNumbers=" + jumpNumbers +
                ", jumpTime=" + jumpTime +
                '}';
    }
}
