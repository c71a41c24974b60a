/*
 * Pairs the raw counter snapshot with the per-interval counts and rates for one sensor
 * notification, so both reach the app together. CadenceProtocol builds one per packet. The sport
 * part is null for the first packet after a reset, or when the packet cannot be parsed.
 */
package com.belnolix.devicelib.cadence.api.entity;

import java.io.Serializable;

public class CadenceData implements Serializable {

    /**
     * 功能描述:踏频、轮速原始数据
     */
    private CadencePrimitivEntity primitivEntity;

    /**
     * 功能描述:踏频、轮速相关数据
     */
    private CadenceSportEntity sportEntity;

    public CadenceData(CadencePrimitivEntity primitivEntity, CadenceSportEntity sportEntity) {
        this.primitivEntity = primitivEntity;
        this.sportEntity = sportEntity;
    }

    public CadencePrimitivEntity getPrimitivEntity() {
        return primitivEntity;
    }

    public void setPrimitivEntity(CadencePrimitivEntity primitivEntity) {
        this.primitivEntity = primitivEntity;
    }

    public CadenceSportEntity getSportEntity() {
        return sportEntity;
    }

    public void setSportEntity(CadenceSportEntity sportEntity) {
        this.sportEntity = sportEntity;
    }
}
