/*
 * Connects incoming sensor bytes to the app. Each notification passed to onDataToApp runs through
 * a CadenceModel. The raw snapshot and the interval figures it produces are wrapped in a
 * CadenceData and passed to onAnalyzedData, tagged with the cadence download command and key.
 * initProtocol must run first to create the model. resetProtocol clears the model's baseline so
 * that the next packet starts a fresh comparison.
 */
package com.belnolix.devicelib.cadence.protocol;

import com.belnolix.devicelib.base.protocol.CommonProtocol;
import com.belnolix.devicelib.cadence.api.entity.CadenceData;
import com.belnolix.devicelib.cadence.api.entity.CadencePrimitivEntity;
import com.belnolix.devicelib.cadence.api.entity.CadenceSportEntity;
import com.belnolix.devicelib.utils.BleConstanst;
import com.belnolix.devicelib.utils.LogUtils;

import java.util.UUID;

/**
 * 类名称:CadenceProtocol
 * 功能描述:踏频、轮速数据处理的协议类
 */
public class CadenceProtocol extends CommonProtocol {

    private static final String TAG = CadenceProtocol.class.getSimpleName();

    /**
     * Null until initProtocol runs, and onDataToApp drops data while it is null.
     */
    private CadenceModel cadenceModel = null;

    @Override
    public void initProtocol() {
        super.initProtocol();
        cadenceModel = new CadenceModel();
    }

    @Override
    public void resetProtocol() {
        super.resetProtocol();
        if (cadenceModel != null) {
            cadenceModel.resetParameter();
        }
    }

    @Override
    public void pushAPPDataToAnalyzer(int cmdID, int key, Object obj) {
    }

    @Override
    public void onDataToApp(byte[] bytes, UUID uuid, String mac) {
        if (bytes == null || cadenceModel == null) {
            return;
        }

        CadenceSportEntity cadenceSportEntity = cadenceModel.handleCadenceData(bytes);
        // Read after handling, so this is the packet just parsed, or the older baseline if this
        // packet failed to parse.
        CadencePrimitivEntity cadencePrimitivEntity = cadenceModel.getLastData();
        if (cadencePrimitivEntity != null) {
            LogUtils.i(TAG, BleConstanst.SDK_PROTOCOL, "踏频数据" + cadenceModel.getLastData().toString());
        }
        // Sent even when the sport entity is null, so receivers still get the first packet's raw
        // counters.
        CadenceData cadenceData = new CadenceData(cadencePrimitivEntity, cadenceSportEntity);
        onAnalyzedData(mac, CadenceMarco.CmdID.DOWNLOAD_CMDID, CadenceMarco.Key.DOWNLOAD_RT_CADENCE_KEY, cadenceData);
    }
}
