/*
 * Adds a running punch count to the shared punch fields; toString prints the count first, then the
 * base class's fields.
 */
package com.belnolix.devicelib.boxing.protocol.entity;

public class RealTimeFistInfo extends FistInfoBase {
    private int fistNum;// 实时拳次
    public int getFistNum() {
        return fistNum;
    }

    public void setFistNum(int fistNum) {
        this.fistNum = fistNum;
    }

    @Override
    public String toString() {
        return "RealTimeFistInfo{" +
                "fistNum=" + fistNum +
                "} " + super.toString();
    }
}
