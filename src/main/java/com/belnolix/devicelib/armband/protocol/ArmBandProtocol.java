/*
 * Adds band-specific rules to the shared ProtocolManager. Outgoing app commands pass a readiness
 * gate and then a device-support gate before being forwarded. Raw notifications from
 * characteristic 2a37 are parsed here as real-time heart rate instead of going to the base
 * analyzer. Replies drive a handshake: when a transport-layer version arrives (cmd 5, key 1), the
 * class requests the support list and the last sync time (cmd 3, keys 1 and 2). Storing the
 * support reply marks the protocol ready, which opens the gate for all other commands.
 * initProtocol and resetProtocol clear this state so the handshake can run again.
 */
package com.belnolix.devicelib.armband.protocol;

import android.util.Log;

import com.belnolix.devicelib.base.control.interfaces.DataChangeCallBack;
import com.belnolix.devicelib.base.protocol.entity.DeviceSupportEntity;
import com.belnolix.devicelib.base.protocol.entity.RTHeartRate;
import com.belnolix.devicelib.base.protocol.interfaces.ProtocolDataCallback;
import com.belnolix.devicelib.base.protocol.protocol.ProtocolManager;
import com.belnolix.devicelib.utils.BleConstanst;
import com.belnolix.devicelib.utils.HexUtil;
import com.belnolix.devicelib.utils.LogUtils;
import com.belnolix.devicelib.utils.TimeUtils;

import java.util.UUID;

/**
 * Description: 协议层
 */
public class ArmBandProtocol extends ProtocolManager {

    private static final String TAG = ArmBandProtocol.class.getSimpleName();

    //获取当前设备支持项
    private DeviceSupportEntity deviceSupport = null;
    //app层获取设备基础信息完毕，可以支持app-设备之间的数据交互
    private boolean isProtocolReady = false;
    //设备配对完成
    private boolean isPairedSuccess = true;

    public ArmBandProtocol() {
    }

    public ArmBandProtocol(ProtocolDataCallback protocolDataCallback, DataChangeCallBack dataChangeCallBack) {
        super(protocolDataCallback, dataChangeCallBack);
    }

    /**
     * Restores the same defaults as resetProtocol. isPairedSuccess goes back to true, so the next
     * version reply starts the handshake again.
     */
    @Override
    public void initProtocol() {
        super.initProtocol();
        deviceSupport = null;
        isProtocolReady = false;
        isPairedSuccess = true;
    }


    @Override
    public void resetProtocol() {
        super.resetProtocol();
        deviceSupport = null;
        isProtocolReady = false;
        isPairedSuccess = true;
    }


    @Override
    public void pushAPPDataToAnalyzer(int cmdID, int key, Object object) {
        // The gate runs before super, so a blocked command never reaches the base analyzer.
        if (isInterceptCommand(cmdID, key)) {
            return;
        }
        super.pushAPPDataToAnalyzer(cmdID, key, object);
        // Command 1, key 17 gets through the gate even before the protocol is ready. Once it has
        // been forwarded, it restarts the support and sync-time requests.
        if (cmdID == 1 && key == 17) {
            LogUtils.i(TAG, BleConstanst.BLE_FLOW_KEY_CONNECT, "APP获取设备支持类型");
            isPairedSuccess = true;
            getDeviceoriginalData();
        }
    }

    @Override
    public void onDataToApp(byte[] data, UUID charUUID, String mac) {
        // Data from this characteristic is handled here and returned early. The base class never
        // sees it.
        if ("00002a37-0000-1000-8000-00805f9b34fb".equalsIgnoreCase(charUUID.toString())) {
            handleRealTimeHeartRate(mac, data);
            return;
        }
        super.onDataToApp(data, charUUID, mac);
    }

    @Override
    public void onAnalyzedData(String mac, int cmdID, int key, Object object) {
        // The base class processes every reply first. Only commands 3 and 5 get extra handling
        // here.
        super.onAnalyzedData(mac, cmdID, key, object);
        switch (cmdID) {
            case 3:
                onParseRecieveGetRtDataHandle(cmdID, key, object);
                break;
            case 5:
                onParseRecieveVersionHandle(key, object);
                break;
            default:
                break;
        }
    }

    //解析实时心率：第2字节为心率，其后每两个字节为一个心跳间隔
    private void handleRealTimeHeartRate(String mac, byte[] realTimeHeartArg) {
        // Packets shorter than 2 bytes are dropped with no callback. Byte 0 is never read, and the
        // heart rate comes from byte 1.
        if (null == realTimeHeartArg || realTimeHeartArg.length < 2) return;
        int heartRate = HexUtil.byteArrayToInt(realTimeHeartArg[1]);
        RTHeartRate rtHeartRate = new RTHeartRate(mac, heartRate, TimeUtils.getNowTimeUtc());
        // Intervals are read only when the length is even. A 6-byte packet gives two intervals,
        // from bytes 2–3 and 4–5. A 5-byte packet reports the heart rate with an empty interval
        // list.
        if (realTimeHeartArg.length > 2 && realTimeHeartArg.length % 2 == 0) {
            for (int i = 2; i + 1 < realTimeHeartArg.length; ) {
                // Each call advances i by two, so the loop needs no increment clause.
                long timeInterval = HexUtil.byteArrayToLong(false, realTimeHeartArg[i++], realTimeHeartArg[i++]);
                rtHeartRate.getIntervalList().add((int) timeInterval);
            }
        }
        //把数据返回给应用程序
        protocolDataCallback.onAnalyzedData(mac, 1, -1, rtHeartRate);
    }


    /**
     * Only key 1 is handled here. The reply object is cast to DeviceSupportEntity, and storing it
     * marks the protocol ready. The key 2 sync-time reply gets no local handling.
     */
    private void onParseRecieveGetRtDataHandle(int cmdID, int key, Object object) {
        switch (key) {
            case 1:
                //设备支持项设置
                this.deviceSupport = (DeviceSupportEntity) object;
                //设备基础信息获取成功
                this.isProtocolReady = true;
                break;
        }
    }


    //拦截app段的命令:  false:不拦截   true:拦截
    private boolean isInterceptCommand(int cmdID, int key) {
        LogUtils.e(TAG, BleConstanst.BLE_PROTOCOL_APP2DEV, BleConstanst.BLE_APP_LAYER_RAW_DATA + "      cmdid==" + cmdID + "  Key==" + key);
        //设备通信状态拦截
        if (checkIsIntercept(cmdID, key)) {
            LogUtils.e(TAG, BleConstanst.BLE_DATA_TRANSFER, "设备通信未准备就绪，无法下发数据");
            return true;
        }
        //校验设备是否支持
        if (!checkDeviceIsSupport(cmdID, key)) {
            LogUtils.e(TAG, BleConstanst.BLE_DATA_TRANSFER, "设备不支持");
            return true;
        }
        return false;
    }

    //校验设备支持项 true:支持   false:不支持（拦截）
    private boolean checkDeviceIsSupport(int cmdID, int key) {
        // Until the support reply has been stored, every command counts as supported. Only
        // commands 1 and 2 are checked against the support data.
        if (this.deviceSupport == null) {
            return true;
        }

        switch (cmdID) {
            case 1:
                return checkRemindSupport(key);
            case 2:
                return checkAndroidSupport(key);
        }
        return true;
    }

    //校验Android相关项是否支持 true:支持   false:不支持（拦截）
    private boolean checkAndroidSupport(int key) {
        switch (key) {
            case 1:
                int phone = deviceSupport.getRemind().getTelephone();
                int telephone = deviceSupport.getRemind().getCallMsgShow();
                // Key 1 is blocked only when both flags are 0. If either flag is set, the command
                // passes.
                if (phone == 0 && telephone == 0) {
                    Log.e(TAG, "设备不支持电话或来电提醒，下发无效");
                    return false;
                }
                break;
            case 2:
                int messagePhoto = deviceSupport.getRemind().getMessageRemind();
                if (messagePhoto == 0) {
                    Log.e(TAG, "设备不支持Android消息显示，下发无效");
                    return false;
                }
                break;
            default:
                break;
        }
        return true;
    }

    //校验提醒相关项是否支持 true:支持   false:不支持（拦截）
    private boolean checkRemindSupport(int key) {
        // Keys 2, 5, 6 and 7 each depend on one flag. Key 3 is blocked only when both the
        // drink-water and long-seat flags are 0. For example, drinkWater=0 and longSeate=1 lets
        // key 3 through but blocks key 7.
        switch (key) {
            case 2:
                int clockAlarmRemind = deviceSupport.getRemind().getAlarmReimd();
                if (clockAlarmRemind == 0) {
                    Log.e(TAG, "设备不支持闹钟提醒，设置无效");
                    return false;
                }
                break;
            case 5:
                int clockAlarmShow = deviceSupport.getRemind().getAlarmShow();
                if (clockAlarmShow == 0) {
                    Log.e(TAG, "设备不支持闹钟信息展示，设置无效");
                    return false;
                }
                break;
            case 6:
                int sadentaryRemind = deviceSupport.getRemind().getLongSeate();
                if (sadentaryRemind == 0) {
                    Log.e(TAG, "设备不支持久坐提醒，设置无效");
                    return false;
                }
                break;

            case 7:
                int drinkWaterRemind_hands  = deviceSupport.getRemind().getDrinkWater();
                if (drinkWaterRemind_hands == 0) {
                    Log.e(TAG, "设备不支持喝水提醒，设置无效");
                    return false;
                }
                break;
            case 3:
                int drinkWaterRemind = deviceSupport.getRemind().getDrinkWater();
                int sadentaryRemind_hands = deviceSupport.getRemind().getLongSeate();
                if (drinkWaterRemind == 0 && sadentaryRemind_hands == 0) {
                    Log.e(TAG, "设备不支持喝水提醒和久坐，设置无效");
                    return false;
                }
                break;


            default:
                break;
        }
        return true;
    }


    //校验设备通信状态拦截 false:不拦截   true:拦截
    private boolean checkIsIntercept(int cmdID, int key) {
        // Starts out blocking everything until the protocol is ready. The switch then lets the
        // handshake commands through early: command 1 keys 17 and 18, command 3 keys 1 and 2, and
        // any command 5. For example, command 2 key 1 is blocked before readiness and passes
        // afterwards.
        boolean intercept = !isProtocolReady;
        //过滤
        switch (cmdID) {
            case 1:
                if (key == 18) {
                    intercept = false;
                } else if (key == 17) {
                    intercept = false;
                }
                break;
            case 3:
                if (key == 2) {
                    intercept = false;
                } else if (key == 1) {
                    intercept = false;
                }
                break;
            case 5:
                intercept = false;
                break;
            default:
                break;
        }
        return intercept;
    }

    private void onParseRecieveVersionHandle(int key, Object object) {
        switch (key) {
            case 1:
                // Expects an Integer payload. Any other type, or null, throws during the cast or
                // the unboxing.
                int trLayerversion = (int) object;
                LogUtils.w(TAG, BleConstanst.BLE_COMMUNICATION_DATA, "设备上传传输层版本号==" + trLayerversion);
                if (isPairedSuccess) {
                    getDeviceoriginalData();
                }
                break;
        }
    }

    /**
     * Both requests go through pushAPPDataToAnalyzer and its gate. They pass before readiness
     * because command 3 keys 1 and 2 are on the allow list. They do not loop back here, because
     * only command 1 key 17 triggers this method.
     */
    private void getDeviceoriginalData(){
        //获取设备支持项和上次同步时间
        LogUtils.i(TAG, BleConstanst.BLE_COMMUNICATION_DATA, "APP获取设备支持类型");
        getSupport();
        LogUtils.i(TAG, BleConstanst.BLE_COMMUNICATION_DATA, "APP获取上次同步是时间");
        LogUtils.i(TAG, BleConstanst.BLE_FLOW_KEY_CONNECT, "APP获取上次同步是时间");
        getSyncLastUtc();

    }

    /**
     * Requests the support list. When the reply is stored, the protocol is marked ready.
     */
    public void getSupport() {
        pushAPPDataToAnalyzer(3, 1, null);
    }

    /**
     * Requests the last sync time through the same gate as any other app command.
     */
    public void getSyncLastUtc() {
        pushAPPDataToAnalyzer(3, 2, null);
    }

}
