/*
 * Defines the callback through which live cadence data is delivered, with each call carrying a raw
 * reading and its matching sport data together.
 */
package com.belnolix.devicelib.cadence.api.interfaces;

import com.belnolix.devicelib.cadence.api.entity.CadencePrimitivEntity;
import com.belnolix.devicelib.cadence.api.entity.CadenceSportEntity;

public interface CadenceListener
{
    /**
     * 踏频数据回调
     * @param primitiveEntity  踏频实时原始数据
     * @param sportEntity  踏频实时运动数据
     */
    void onCadenceData(CadencePrimitivEntity primitiveEntity, CadenceSportEntity sportEntity);
}
