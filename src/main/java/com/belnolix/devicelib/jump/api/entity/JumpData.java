/*
 * Pairs the raw counters decoded from one packet with the sport deltas computed from them, as
 * handed to JumpDataListener. Either part may be null, and the setters can replace both after
 * construction.
 */
package com.belnolix.devicelib.jump.api.entity;

import java.io.Serializable;

public class JumpData implements Serializable {

    private JumpPrimitivData primitivData;//原始数据
    private JumpSportData sportData;     //运动数据

    public JumpData(JumpPrimitivData primitivData, JumpSportData sportData) {
        this.primitivData = primitivData;
        this.sportData = sportData;
    }

    public JumpPrimitivData getPrimitivData() {
        return primitivData;
    }

    public void setPrimitivData(JumpPrimitivData primitivData) {
        this.primitivData = primitivData;
    }

    public JumpSportData getSportData() {
        return sportData;
    }

    public void setSportData(JumpSportData sportData) {
        this.sportData = sportData;
    }
}
