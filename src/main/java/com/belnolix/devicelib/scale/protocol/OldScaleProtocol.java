/*
 * Decodes frames from older-protocol scales and encodes settings sent to them. Incoming bytes
 * enter through onDataToApp, which reads the command byte and runs two passes: handleScaleData
 * decodes the payload, and handleScaleRespose checks for a response code. Both passes report
 * through onAnalyzedData. User, history and fat frames go to a shared OldScaleAnalyzer, which
 * initProtocol creates, so initProtocol must run before any such frame. Outgoing requests enter
 * through pushAPPDataToAnalyzer, and sendSettingInfo casts the Object argument to the type each
 * key expects.
 */
package com.belnolix.devicelib.scale.protocol;

import android.util.Log;

import com.belnolix.devicelib.base.control.interfaces.DataChangeCallBack;
import com.belnolix.devicelib.base.protocol.CommonProtocol;
import com.belnolix.devicelib.base.protocol.interfaces.ProtocolDataCallback;
import com.belnolix.devicelib.scale.api.entity.EditUserEntity;
import com.belnolix.devicelib.scale.protocol.entity.BUserInfo;
import com.belnolix.devicelib.scale.protocol.entity.ScaleInfo;
import com.belnolix.devicelib.scale.protocol.protocol.OldScaleAnalyzer;
import com.belnolix.devicelib.scale.protocol.protocol.ScaleMarco;
import com.belnolix.devicelib.scale.protocol.protocol.ScaleProtocolDecode;
import com.belnolix.devicelib.utils.BleConstanst;
import com.belnolix.devicelib.utils.HexUtil;
import com.belnolix.devicelib.utils.LogUtils;
import com.belnolix.devicelib.utils.Utils;

import java.util.List;
import java.util.UUID;

public class OldScaleProtocol extends CommonProtocol {
    private static final String TAG = OldScaleProtocol.class.getSimpleName();

    /**
     * Stays null until initProtocol; handleScaleData uses it without a null check for commands 5,
     * 7 and 3.
     */
    private OldScaleAnalyzer scaleAnalyzer = null;

    public OldScaleProtocol(ProtocolDataCallback protocolDataCallback, DataChangeCallBack dataChangeCallBack) {
        super(protocolDataCallback, dataChangeCallBack);
    }

    @Override
    public void initProtocol() {
        super.initProtocol();
        scaleAnalyzer = new OldScaleAnalyzer(this);
    }

    @Override
    public void resetProtocol() {
        super.resetProtocol();
        // The guard lets reset run even if initProtocol never did.
        if(scaleAnalyzer != null) {
            scaleAnalyzer.reset();
        }
    }

    @Override
    public void onDataToApp(byte[] values, UUID characterUUID, String mac) {
        // The command byte sits at index 2, so values needs at least three bytes or the array
        // access throws.
        int order = HexUtil.byteArrayToInt(values[2]);
        String valuesStr = HexUtil.encodeHexStr(values);
        LogUtils.i(TAG, BleConstanst.SDK_PROTOCOL, "旧秤上传数据==" + valuesStr);
        handleScaleData(mac,values, valuesStr, order);
        // Every frame goes through both passes, so a frame can be handled as data and also
        // reported as a response.
        handleScaleRespose(mac,valuesStr);

    }

    /**
     * 处理秤数据
     *
     * @param mac 设备地址
     * @param result 原始数据
     * @param value 十六进制数据
     * @param order 命令字
     */
    private void handleScaleData(String mac,byte[] result, String value, int order) {

        // 1002: 上传类型
        switch (order) {

            case 4: // 上传设备信息


                LogUtils.i(TAG, BleConstanst.SDK_PROTOCOL, "旧秤上传设备信息==" + value);

                // Device info frames always get a reply built from the received hex, written on
                // ID_FC00_FC23, before the decoded ScaleInfo is passed on.
                dataChangeCallBack.onDataToDevice(ScaleProtocolDecode.protocol_1_6_getActionData(value), "ID_FC00_FC23");

                ScaleInfo deviceInfo = ScaleProtocolDecode.protocol_2_4_getDeviceInfo(value);

                onAnalyzedData(mac,ScaleMarco.CmdID.DOWNLOAD_SCALE_CMDID, ScaleMarco.Key.DOWNLOAD_DEVICEINFO_KEY, deviceInfo);

                break;

            case 5: // 用户信息

                LogUtils.i(TAG, BleConstanst.SDK_PROTOCOL, "旧秤上传用户信息==" + value);

                // Byte 3 is checked with Utils.High4BitEqualLow4Bit; only a true result sends the
                // reply frame, but the analyzer gets the data and the flag either way.
                boolean user_res = Utils.High4BitEqualLow4Bit(result[3]);

                if(user_res) {

                    dataChangeCallBack.onDataToDevice(ScaleProtocolDecode.protocol_1_6_getActionData(value), "ID_FC00_FC23");

                }

                scaleAnalyzer.handleUserData(mac,user_res, value);

                break;
            case 6: // 同步时间

                LogUtils.i(TAG, BleConstanst.SDK_PROTOCOL, "旧秤上传设备时间==" + value);

                // Time frames are always answered, then the decoded int time is reported under
                // DOWNLOAD_DEVICE_TIME_KEY.
                dataChangeCallBack.onDataToDevice(ScaleProtocolDecode.protocol_1_6_getActionData(value), "ID_FC00_FC23");

                int time = ScaleProtocolDecode.protocol_2_6_getDeviceTime(value);

                onAnalyzedData(mac,ScaleMarco.CmdID.DOWNLOAD_SCALE_CMDID, ScaleMarco.Key.DOWNLOAD_DEVICE_TIME_KEY, time);

                break;
            case 7: // 历史数据更新

                LogUtils.i(TAG, BleConstanst.SDK_PROTOCOL, "旧秤上传历史数据==" + value);

                // Same rule as user frames: the reply is sent only when the byte 3 check passes.
                boolean his_res = Utils.High4BitEqualLow4Bit(result[3]);

                if(his_res) {

                    dataChangeCallBack.onDataToDevice(ScaleProtocolDecode.protocol_1_6_getActionData(value), "ID_FC00_FC23");

                }

                scaleAnalyzer.handleHistoryData(mac,his_res,value);

                break;

            case 2: // 上传体重数据

                LogUtils.i(TAG, BleConstanst.SDK_PROTOCOL, "旧秤上传稳定体重=="+value);

                // Stable weight frames are always answered, and the float weight is reported
                // without the analyzer.
                dataChangeCallBack.onDataToDevice(ScaleProtocolDecode.protocol_1_6_getActionData(value), "ID_FC00_FC23");

                float weightData = ScaleProtocolDecode.protocol_2_2_getStableWeightData(value);

                onAnalyzedData(mac,ScaleMarco.CmdID.DOWNLOAD_SCALE_CMDID, ScaleMarco.Key.DOWNLOAD_WEIGHT_KEY, weightData);

                break;
            case 3://body fat

                LogUtils.i(TAG, BleConstanst.SDK_PROTOCOL, "旧秤脂肪数据数据=="+value);

                // Fat frames follow the same byte 3 rule as user and history frames.
                boolean fat_res = Utils.High4BitEqualLow4Bit(result[3]);

                if(fat_res) {

                    dataChangeCallBack.onDataToDevice(ScaleProtocolDecode.protocol_1_6_getActionData(value), "ID_FC00_FC23");

                }

                scaleAnalyzer.handleFatData(mac,fat_res,value);
                // Command values with no case here, such as 0 or 1, are only logged.
                break;

        }
    }

    /**
     * 秤的应答命令处理
     *
     * @param mac 设备地址
     * @param value 十六进制数据
     */
    private void handleScaleRespose(String mac,String value) {

        // A decoded value of -1 means no response code, so nothing is reported for that frame.
        int resposeCode = ScaleProtocolDecode.protocol_2_2_9_getDeviceResponse(value);
        if (resposeCode != -1) {

            // The code is passed as both the key and the value under DOWNLOAD_RESPOSE_CMDID.
            LogUtils.i(TAG, BleConstanst.SDK_PROTOCOL, "秤应答码 resposeCode== " + resposeCode);
            // 1003: 应答类型
            onAnalyzedData(mac,ScaleMarco.CmdID.DOWNLOAD_RESPOSE_CMDID, resposeCode, resposeCode);
        }

    }

    /**
     * APP活动app下发给设备数据
     *
     * @param cmdid  协议命令
     * @param key   协议命令字标示符
     * @param object 参数
     */
    @Override
    public void pushAPPDataToAnalyzer(int cmdid, int key, Object object) {
        // Only UPLOAD_SET_CMDID is acted on; every other command id is ignored.
        switch (cmdid) {

            case ScaleMarco.CmdID.UPLOAD_SET_CMDID: // 下发类型
                sendSettingInfo(key, object);
                break;

            default:
                break;

        }
    }

    /**
     * APP下发给设备的数据和操作
     *
     * @param key  协议命令字
     * @param object  参数
     */
    private void sendSettingInfo(int key, Object object) {
        // Each case casts object without checking; the caller must pass the matching type, or a
        // ClassCastException is thrown.
        switch (key) {

            case 1: // 同步时间

                // Key 1 needs a Long time; a null object gives null here, and it is passed
                // straight to protocol_1_1_setTime.
                Long time = (Long) object;
                byte[] data = ScaleProtocolDecode.protocol_1_1_setTime(time);

                LogUtils.i(TAG, BleConstanst.SDK_PROTOCOL, "旧称下发同步时间数据");

                onDataToDevice(data, "ID_FC00_FC23");

                break;

            case 2: // 同步用户信息

                // The list is encoded into one frame per entry returned, and the frames are
                // written in list order, each one also logged as hex.
                List<BUserInfo> users = (List<BUserInfo>) object;

                List<byte[]> list = ScaleProtocolDecode.protocol_1_2_synUserInfo(users);
                for (byte[] user : list) {
                    Log.e(TAG, HexUtil.encodeHexStr(user));

                    LogUtils.i(TAG, BleConstanst.SDK_PROTOCOL, "旧称下发同步用户信息数据");

                    onDataToDevice(user,"ID_FC00_FC23");
                }

                break;
            case 3: // 设置单位

                LogUtils.i(TAG, BleConstanst.SDK_PROTOCOL, "旧称下发设置单位数据");

                // Key 3 expects an Integer unit, such as ScaleUser.SCALE_UNIT_LB (1).
                Integer unit = (Integer) object;

                onDataToDevice(ScaleProtocolDecode.protocol_1_3_setDeviceParam(unit), "ID_FC00_FC23");

                break;

            case 5: // 编辑用户信息

                LogUtils.i(TAG, BleConstanst.SDK_PROTOCOL, "旧称下发设置用户信息数据");

                // Key 5 expects an EditUserEntity; its user info and edit state are encoded
                // together into one frame.
                EditUserEntity userEntity = (EditUserEntity) object;

                byte[] userValues = ScaleProtocolDecode.protocol_1_5_ediitUserNumberData(userEntity.getUserInfo(), userEntity.getEditState());

                onDataToDevice(userValues, "ID_FC00_FC23");

                break;

            // Key 4 and any other key with no case send nothing.
            default:
                break;


        }
    }

}
