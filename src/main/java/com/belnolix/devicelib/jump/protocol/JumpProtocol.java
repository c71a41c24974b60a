/*
 * Jump-rope protocol that passes each incoming notification through a JumpModel and reports the
 * result as a JumpData under the real-time download command and key. The model exists only after
 * initProtocol runs. resetProtocol clears its baseline, so the next packet starts a new pair.
 */
package com.belnolix.devicelib.jump.protocol;

import com.belnolix.devicelib.base.protocol.CommonProtocol;
import com.belnolix.devicelib.jump.api.entity.JumpData;
import com.belnolix.devicelib.jump.api.entity.JumpPrimitivData;
import com.belnolix.devicelib.jump.api.entity.JumpSportData;

import java.util.UUID;

public class JumpProtocol extends CommonProtocol {

    private final static String TAG = JumpProtocol.class.getSimpleName();

    private JumpModel jumpModel = null;

    @Override
    public void initProtocol() {
        super.initProtocol();
        this.jumpModel = new JumpModel();

    }

    @Override
    public void pushAPPDataToAnalyzer(int cmdid, int key, Object entity) {

    }




    @Override
    public void resetProtocol() {
        super.resetProtocol();
        if (jumpModel != null) {
            jumpModel.resetParameter();
        }
    }

    @Override
    public void onDataToApp(byte[] datas, UUID uuid, String macAddress) {

        //判断合法性
        if (datas == null || jumpModel == null){
            // Packets that arrive before initProtocol are dropped here.
            return;
        }

        //获取跳绳数据
        JumpSportData jumpSportData = jumpModel.handleJumpData(datas);
        // This is read after handleJumpData, so it is the packet just decoded, even when the sport
        // data is null.
        JumpPrimitivData data = jumpModel.getLastData();
        JumpData jumpData = new JumpData(data,jumpSportData);

        //分发数据
        onAnalyzedData(macAddress, JumpMarco.CmdID.DOWNLOAD_CMDID,JumpMarco.Key.DOWNLOAD_RT_JUMP_KEY,jumpData);

    }
}
