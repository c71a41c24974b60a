/*
 * Gates app-to-device commands until the device has reported its transfer-layer version. Two flags
 * carry the state: isProtocolReady and isPairedSuccess. initProtocol and resetProtocol return both
 * flags to their start values. Each outgoing command passes through checkIsIntercept, which blocks
 * it while the protocol is not ready, except for a small whitelist. Incoming analyzed data with
 * cmdid 0x05 and key 0x01 sets the ready flag, provided pairing is not pending.
 */
package com.belnolix.devicelib.bikecomputer.protocol;

import com.belnolix.devicelib.base.control.interfaces.DataChangeCallBack;
import com.belnolix.devicelib.base.protocol.interfaces.ProtocolDataCallback;
import com.belnolix.devicelib.base.protocol.protocol.ProtocolManager;
import com.belnolix.devicelib.utils.BleConstanst;
import com.belnolix.devicelib.utils.LogUtils;

import java.util.UUID;

public class BikeComputerProtocol extends ProtocolManager {
    private static final String TAG = BikeComputerProtocol.class.getSimpleName();

    /**
     * Stays false until the device uploads its transfer-layer version; while it is false, every
     * non-whitelisted outgoing command is dropped.
     */
    private boolean isProtocolReady = false;
    /**
     * Starts true, so the version upload alone is enough to make the protocol ready; nothing in
     * this class sets it false.
     */
    private boolean isPairedSuccess = true;

    public BikeComputerProtocol() {
    }

    public BikeComputerProtocol(ProtocolDataCallback protocolDataCallback, DataChangeCallBack mDataChangeCallBack) {
        super(protocolDataCallback, mDataChangeCallBack);
    }

    /**
     * 初始化 协议对象
     */
    @Override
    public void initProtocol() {
        LogUtils.i(TAG, BleConstanst.SDK_PROTOCOL,"手环创建协议对象");
        super.initProtocol();
        // Both flags are reset after the base init, so every new session must receive the version
        // again before general commands go through.
        isProtocolReady = false;
        isPairedSuccess = true;
    }

    @Override
    public void resetProtocol() {
        // Same reset as initProtocol, so a reset connection is blocked again until the next
        // version upload.
        super.resetProtocol();
        isProtocolReady = false;
        isPairedSuccess = true;
    }

    @Override
    public void pushAPPDataToAnalyzer(int cmdid, int key, Object values) {
        // The check runs before super, so a blocked command never reaches the base analyzer and is
        // not sent at all.
        if (isInterceptCommand(cmdid, key)) return;
        super.pushAPPDataToAnalyzer(cmdid, key, values);

        // Sending cmdid 0x01 key 0x11 counts as pairing confirmed, and only for commands that were
        // not intercepted.
        if (cmdid == 0x01 && key == 0x11) {
            LogUtils.i(TAG, BleConstanst.BLE_FLOW_KEY_CONNECT,"APP获取设备支持类型");
            isPairedSuccess = true;
        }
    }

    @Override
    public void onDataToApp(byte[] value, UUID characteristicUUID, String macAddress) {
        super.onDataToApp(value, characteristicUUID, macAddress);
    }

    /**
     * 接收  解析完的数据
     *
     * @param cmdid  命令id
     * @param key    大key
     * @param object 上传的数据
     */
    @Override
    public void onAnalyzedData(String macAddress, int cmdid, int key, Object object) {
        // The base class handles the data first; the switch below only adds this class's state
        // changes.
        super.onAnalyzedData(macAddress, cmdid, key, object);
        switch (cmdid) {
            case 0x03://控制交互助手
                onParseRecieveGetRtDataHandle(cmdid, key, object);
                break;
            case 0x05://版本码交互
                onParseRecieveVersionHandle(key, object);

            default:
                break;
        }
    }

    private void onParseRecieveGetRtDataHandle(int cmdid, int key, Object object) {
        switch (key) {
            default:
                break;
        }
    }

    private boolean isInterceptCommand(int cmdid, int key) {
        // Every outgoing command is logged with its cmdid and key, whether or not it is then
        // blocked.
        LogUtils.e(TAG, BleConstanst.BLE_PROTOCOL_APP2DEV, BleConstanst.BLE_APP_LAYER_RAW_DATA + "      cmdid==" + cmdid + "  Key==" + key);
        if (checkIsIntercept(cmdid, key)) {
            LogUtils.e(TAG, BleConstanst.BLE_DATA_TRANSFER,"设备通信未准备就绪，无法下发数据");
            return true;
        }
        return false;
    }

    private boolean checkIsIntercept(int cmdid, int key) {
        // By default a command is blocked exactly while the protocol is not ready; the whitelist
        // below overrides this. Example: before ready, cmdid 0x06 key 0x02 returns false (sent),
        // and cmdid 0x01 key 0x04 returns true (blocked).
        boolean isIntercept = !isProtocolReady;
        switch (cmdid) {
            case 0x06://版本码交互
                switch (key) {
                    case 0x01://传输层版本号
                    case 0x02://应用层文档版本号
                    case 0x03://软件版本号
                    case 0x04:
                        isIntercept = false;
                        break;
                    default:
                        break;

                }
                break;
            case 0x01://登陆交互
                switch (key) {
                    case 0x08://下发UTC
                        // UTC may be sent before the protocol is ready.
                        isIntercept = false;
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
        return isIntercept;
    }


    private void onParseRecieveVersionHandle(int key, Object object) {
        switch (key) {
            case 0x01:
                // The payload for this key must be an Integer; any other type fails the cast.
                int trLayerversion = (int) object;
                LogUtils.w(TAG, BleConstanst.BLE_COMMUNICATION_DATA,"设备上传传输层版本号==" + trLayerversion);
                // Readiness is granted only when pairing is not pending; otherwise this version
                // upload leaves commands blocked.
                if (isPairedSuccess) {
                    isProtocolReady = true;
                }
                break;
        }
    }

}
