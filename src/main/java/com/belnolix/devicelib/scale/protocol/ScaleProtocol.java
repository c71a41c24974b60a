/*
 * Routes scale traffic by the active protocol. For the new protocol, incoming frames and setting
 * requests go to the ProtocolManager superclass; for the old one, they are forwarded to an
 * OldScaleProtocol built in initProtocol, which reports back to this object. Old-style setting
 * keys are mapped to new-protocol command and key pairs in groupNewProtocolCommond.
 */
package com.belnolix.devicelib.scale.protocol;

import com.belnolix.devicelib.base.protocol.protocol.ProtocolManager;
import com.belnolix.devicelib.scale.protocol.protocol.ScaleMarco;
import com.belnolix.devicelib.scale.protocol.protocol.ScaleProtocolDecode;
import com.belnolix.devicelib.utils.BleConstanst;
import com.belnolix.devicelib.utils.LogUtils;

import java.util.UUID;

/**
 *
 * Description: 秤协议管理对象
 */

public class ScaleProtocol extends ProtocolManager {

    private static final String TAG = ScaleProtocol.class.getSimpleName();

    private OldScaleProtocol oldProtocol = null;

    @Override
    public void initProtocol() {
        super.initProtocol();
        LogUtils.i(TAG, BleConstanst.SDK_PROTOCOL, "称创建协议对象");
        // This object is passed as both callbacks, so the old protocol's decoded data and outgoing
        // frames come back through ProtocolManager.
        oldProtocol = new OldScaleProtocol(this, this);
        oldProtocol.initProtocol();
    }


    @Override
    public void resetProtocol() {
        super.resetProtocol();
        if(oldProtocol != null) {
            oldProtocol.resetProtocol();
        }
    }

    @Override
    public void onDataToApp(byte[] values, UUID characterUUID, String mac) {
        // On the old path oldProtocol is used without a null check, so initProtocol must be called
        // first.
        if(isNewProtocol()) {
            super.onDataToApp(values, characterUUID, mac);
        } else {
            oldProtocol.onDataToApp(values, characterUUID, mac);
        }
    }

    @Override
    public void pushAPPDataToAnalyzer(int cmdid, int key, Object object) {
        // Under the new protocol, only UPLOAD_SET_CMDID requests are translated; the old protocol
        // gets every request unchanged.
        if(isNewProtocol()) {
            switch (cmdid) {

                case ScaleMarco.CmdID.UPLOAD_SET_CMDID: // 下发类型
                    groupNewProtocolCommond(key, object);
                    break;

                default:
                    break;

            }
        } else {
            oldProtocol.pushAPPDataToAnalyzer(cmdid, key, object);
        }

    }

    /**
     * 将旧协议命令字转换为新协议命令
     */
    private void groupNewProtocolCommond(int key, Object object) {
        // Keys 2 (user sync) and 5 (user edit) have no case, so they are dropped while the new
        // protocol is active.
        switch (key) {

            case 1: // 同步时间
                // Time sync keeps the original object and goes out as command 1, key 8.
                super.pushAPPDataToAnalyzer(1, 8, object);
                break;
            case 3: { // 设置单位
                Integer unit = (Integer) object;
                super.pushAPPDataToAnalyzer(5, 1, ScaleProtocolDecode.setDeviceUnit(unit));
                break;
            }
            case 40: { // 设置称重模式
                Integer mode = (Integer) object;
                super.pushAPPDataToAnalyzer(5, 1, ScaleProtocolDecode.setWeightMode(mode));
                break;
            }
            case 41: // 获取历史数据
                // Key 41 ignores object and sends the fixed bytes from historyBytes under command
                // 5, key 1.
                super.pushAPPDataToAnalyzer(5, 1, ScaleProtocolDecode.historyBytes());
                break;



        }
    }
}
