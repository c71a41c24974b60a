/*
 * Builds outgoing command packets for a BLE device: each public method takes a sub key and, for
 * most, a payload object, and returns a list of EncodeDataType packets, which is empty when the
 * sub key or payload is not handled. Every packet starts with a group byte (a different one from 1
 * to 7 for each method), a fixed 16, the sub key, and a byte that each command sets. A length byte
 * at index 4 is written last and counts the bytes after it. The first five methods write into
 * fixed-size arrays and pass the used offset as the packet length. The file and hub methods grow a
 * List<Byte> and convert it, so their payloads are not limited by an array size. Some payload
 * fields are added only when bits of Array.deviceSurport.RemindField, shared state held outside
 * this class, are set.
 */
package com.belnolix.devicelib.base.protocol.protocol;

import android.content.Context;
import android.util.Log;

import com.belnolix.devicelib.base.entity.BaseUserInfo;
import com.belnolix.devicelib.base.protocol.entity.Array;
import com.belnolix.devicelib.base.protocol.entity.EncodeDataType;
import com.belnolix.devicelib.base.protocol.entity.hubconfig.GetOrSetHubPwd;
import com.belnolix.devicelib.base.protocol.entity.hubconfig.GetOrSetHubRemarks;
import com.belnolix.devicelib.base.protocol.entity.hubconfig.GetOrSetInternalOrExternalNetMode;
import com.belnolix.devicelib.base.protocol.entity.hubconfig.GetOrSetWifiSocketInfo;
import com.belnolix.devicelib.base.protocol.entity.hubconfig.GetOrSetWifiStaInfo;
import com.belnolix.devicelib.base.protocol.entity.hubconfig.GetOrSetWifiWorkingMode;
import com.belnolix.devicelib.base.protocol.entity.hubconfig.LoginStatus;
import com.belnolix.devicelib.base.protocol.entity.hubconfig.WifiSocketInfo;
import com.belnolix.devicelib.base.protocol.entity.hubconfig.WifiStaInfo;
import com.belnolix.devicelib.tracker.api.entity.TrackerUser;
import com.belnolix.devicelib.utils.BleConstanst;
import com.belnolix.devicelib.utils.HexUtil;
import com.belnolix.devicelib.utils.LogUtils;
import com.belnolix.devicelib.utils.TimeUtils;
import com.belnolix.devicelib.utils.Util;

import java.util.ArrayList;
import java.util.List;

public class BleEncodeData{
    private static final String TAG = BleEncodeData.class.getSimpleName();
    private static Context context = null;
    /**
     * Values for the byte at index 3 of hub packets; sub keys 9 to 11 use CONFIRM_ACK_MSK and sub
     * keys 8 and 12 use DATA_ACK_MSK.
     */
    private static final int NO_NEED_ACK_MSK = 0x00;
    private static final int CONFIRM_ACK_MSK = 0x01;
    private static final int DATA_ACK_MSK = 0x02;

    /**
     * Wraps the buffer together with the number of bytes actually used; in the fixed-array methods
     * the array is longer than the packet, so offset, not buf.length, marks where the packet ends.
     */
    private void pushEncodeDataToList(List<EncodeDataType> dataTypesList, byte[] buf, int offset) {
        EncodeDataType encodeDataType = new EncodeDataType(offset, buf);
        dataTypesList.add(encodeDataType);
    }




    /**
     * Index of the length byte; every encoder first writes a placeholder 0 there and then
     * overwrites it with total length minus 5, the number of bytes after this index.
     */
    private static final int ENCODE_PKT_KEY_VAL_LEN_Pos = 4;

    // APP下发命令，参考UploadSubKeyValue
    public List<EncodeDataType> encodePublicCtrlData(int subKey, Object parent) {

        // Builds group 1 setting commands; parent must be the type each case casts it to, or a
        // ClassCastException is thrown. An unhandled sub key returns an empty list, and most cases
        // emit one packet while case 5 may emit several.
        List<EncodeDataType> dataTypesList = new ArrayList<>();

        // 30 bytes covers the longest fixed layout here; the alarm case's optional context must
        // fit in what is left.
        byte[] buf = new byte[30];
        int offset = 0;
        buf[offset++] = 1;
        buf[offset++] = 16;
        buf[offset++] = (byte) subKey;

        switch (subKey) {
            case 1: { // 消息提醒开关
                //有时需要重复发送命令，是否增加ACK判断
                Array.UploadCtrlSwitch ctrlSwitchMsg = (Array.UploadCtrlSwitch) parent;
                // Index 3 is 1 for these set commands, and index 4 holds 0 until the length is
                // patched below.
                buf[offset++] = 1;
                buf[offset++] = 0;
                // MsgSetting goes out as two bytes, high byte first, so 0x0105 becomes 0x01 then
                // 0x05.
                buf[offset++] = (byte) (ctrlSwitchMsg.MsgSetting >> 8);
                buf[offset++] = (byte) (ctrlSwitchMsg.MsgSetting);

                // Here offset is 7, so the length byte becomes 7 - 4 - 1 = 2, covering the two
                // MsgSetting bytes.
                buf[ENCODE_PKT_KEY_VAL_LEN_Pos] = (byte) ((offset - ENCODE_PKT_KEY_VAL_LEN_Pos) - 1) ;
                pushEncodeDataToList(dataTypesList, buf, offset);
                break;
            }
            case 2: {// 闹钟提醒开关
                //有时需要重复发送命令，是否增加ACK判断
                Array.UploadCtrlSwitch ctrlSwitchAlarm = (Array.UploadCtrlSwitch) parent;
                Log.d("moofit-ENCODERTDATA", "UPLOAD_SET_ALARM_REMIND_KEY: ");
                buf[offset++] = 1;
                buf[offset++] = 0;
                // Only the low 8 bits of AlarmSetting are sent; the health, real-time, heart rate,
                // camera and pair switches below use the same one-byte layout, each giving length
                // 1.
                buf[offset++] = (byte) ctrlSwitchAlarm.AlarmSetting;

                buf[ENCODE_PKT_KEY_VAL_LEN_Pos] = (byte) ((offset - ENCODE_PKT_KEY_VAL_LEN_Pos) - 1);
                pushEncodeDataToList(dataTypesList, buf, offset);
                break;
            }
            case 3: { //“健康提醒”/久坐开关
                //有时需要重复发送命令，是否增加ACK判断
                Array.UploadCtrlSwitch ctrlSwitchHealth = (Array.UploadCtrlSwitch) parent;
                Log.d("moofit-ENCODERTDATA", "UPLOAD_SET_HEALTH_REMIND_KEY: ");
                buf[offset++] = 1;
                buf[offset++] = 0;
                buf[offset++] = (byte) ctrlSwitchHealth.HealthSetting;
                buf[ENCODE_PKT_KEY_VAL_LEN_Pos] = (byte) ((offset - ENCODE_PKT_KEY_VAL_LEN_Pos) - 1);
                pushEncodeDataToList(dataTypesList, buf, offset);
                break;
            }
            case 4: { //实时数据开关
                //有时需要重复发送命令，是否增加ACK判断
                Array.UploadCtrlSwitch ctrlSwitchRtData = (Array.UploadCtrlSwitch) parent;
                Log.d("moofit-ENCODERTDATA", "UPLOAD_SET_RT_DATA_REMIND_KEY: ");
                buf[offset++] = 1;
                buf[offset++] = 0;
                buf[offset++] = (byte) ctrlSwitchRtData.RtDatSetting;
                LogUtils.i(TAG, BleConstanst.BLE_ENCODE_RECEIVE_DATA, "实时数据开关==" + ctrlSwitchRtData.RtDatSetting);
                LogUtils.i(TAG, BleConstanst.BLE_FLOW_KEY_CONNECT, "实时数据开关==" + ctrlSwitchRtData.RtDatSetting);
                buf[ENCODE_PKT_KEY_VAL_LEN_Pos] = (byte) ((offset - ENCODE_PKT_KEY_VAL_LEN_Pos) - 1);
                pushEncodeDataToList(dataTypesList, buf, offset);
                break;
            }
            case 5: {
                //闹钟设置
                List<Array.UploadSettingAlarmTime> alarmList = (List<Array.UploadSettingAlarmTime>) parent;

                // Alarms that are not available, or whose alarmSeq is 8 or more, are skipped, so
                // an empty or fully filtered list returns no packets.
                for (int i = 0; i < alarmList.size(); i++) {
                    Array.UploadSettingAlarmTime alarmTime = alarmList.get(i);
                    if (alarmTime.isAvailable && (alarmTime.alarmSeq < 8)) {
                        // Each packet keeps a reference to its buffer, so each alarm gets its own.
                        buf = new byte[30];
                        offset = 0;
                        buf[offset++] = 1;
                        buf[offset++] = 16;
                        buf[offset++] = (byte) subKey;
                        buf[offset++] = 1;
                        buf[offset++] = 0;
                        // Packs sequence and format into one byte as alarmSeq shifted left one bit
                        // plus alarmFormat, so seq 3 with format 1 gives 7; the two stay apart
                        // only while alarmFormat is 0 or 1.
                        buf[offset++] = (byte) ((alarmTime.alarmSeq << 1) + alarmTime.alarmFormat);

                        // Format 1 sends alarmTimeUtc as four big-endian bytes; any other format
                        // sends hour, minute and alarmTimeE, one byte each.
                        if (alarmTime.alarmFormat == 1) {
                            buf[offset++] = (byte) (alarmTime.alarmTimeUtc >> 24);
                            buf[offset++] = (byte) (alarmTime.alarmTimeUtc >> 16);
                            buf[offset++] = (byte) (alarmTime.alarmTimeUtc >> 8);
                            buf[offset++] = (byte) (alarmTime.alarmTimeUtc);
                        } else {
                            buf[offset++] = (byte) alarmTime.alarmTimeHH;
                            buf[offset++] = (byte) alarmTime.alarmTimeMM;
                            buf[offset++] = (byte) alarmTime.alarmTimeE;
                        }

                        // Context bytes are appended only when RemindField bit 0x20 is set. They
                        // must fit after the 10 bytes (format 1) or 9 bytes already written, so at
                        // most 20 or 21, or arraycopy throws.
                        if ((Array.deviceSurport.RemindField & 0X20) != 0) {
                            System.arraycopy(alarmTime.alarmContext, 0, buf, offset, alarmTime.alarmContextLen);
                            offset += alarmTime.alarmContextLen;
                        }

                        // The length counts from the seq/format byte onward, so format 0 with no
                        // context gives 9 - 4 - 1 = 4.
                        buf[ENCODE_PKT_KEY_VAL_LEN_Pos] = (byte) ((offset - ENCODE_PKT_KEY_VAL_LEN_Pos) - 1);
                        pushEncodeDataToList(dataTypesList, buf, offset);
                    }
                }
                break;
            }
            case 6:
            case 7: {

                // Sub keys 6 and 7 share one layout: two start/end windows as hour and minute
                // bytes, then period, for 14 bytes in all and a length byte of 9.
                Array.UploadSettingHealthTime healthInfo = (Array.UploadSettingHealthTime) parent;
                Log.d("moofit-ENCODERTDATA", "UPLOAD_SET_MOVE_TIME_KEY: ");
                buf[offset++] = 1;
                buf[offset++] = 0;
                buf[offset++] = (byte) healthInfo.startTimeHH1;
                buf[offset++] = (byte) healthInfo.startTimeMM1;
                buf[offset++] = (byte) healthInfo.EndTimeHH1;
                buf[offset++] = (byte) healthInfo.EndTimeMM1;
                buf[offset++] = (byte) healthInfo.startTimeHH2;
                buf[offset++] = (byte) healthInfo.startTimeMM2;
                buf[offset++] = (byte) healthInfo.EndTimeHH2;
                buf[offset++] = (byte) healthInfo.EndTimeMM2;
                buf[offset++] = (byte) healthInfo.period;
                buf[ENCODE_PKT_KEY_VAL_LEN_Pos] = (byte) ((offset - ENCODE_PKT_KEY_VAL_LEN_Pos) - 1);
                pushEncodeDataToList(dataTypesList, buf, offset);
                break;
            }
            case 8: { //配置同步时间UTC，授时

                // parent must be a Long; only its low 32 bits are sent, high byte first, so
                // 0x12345678 goes out as 0x12 0x34 0x56 0x78.
                long localTime = (Long) parent;
                buf[offset++] = 1;
                buf[offset++] = 0;
                buf[offset++] = (byte) (localTime >> 24);
                buf[offset++] = (byte) (localTime >> 16);
                buf[offset++] = (byte) (localTime >> 8);
                buf[offset++] = (byte) (localTime & 0xff);
                buf[ENCODE_PKT_KEY_VAL_LEN_Pos] = (byte) ((offset - ENCODE_PKT_KEY_VAL_LEN_Pos) - 1);
                LogUtils.e(TAG, BleConstanst.BLE_TRANS_LAYER_RAW_DATA, "拼凑UTC");
                pushEncodeDataToList(dataTypesList, buf, offset);
                break;
            }

            case 9: {
                //配置个人信息: 步长、步数、体重、年龄、身高、性别，TLV
                //有时需要重复发送命令，是否增加ACK判断
                BaseUserInfo baseUserInfo = (BaseUserInfo) parent;
                //实际获取基础信息后查找步长、步数，加到此处
                int stepSize = (int) (baseUserInfo.getHeight() * 0.414);
                // stepSize above is height times 0.414 truncated, so height 170 gives 70; height
                // and stepSize each go out as one byte, so values above 255 wrap.
                int height = baseUserInfo.getHeight();
                // Weight is sent in tenths as two big-endian bytes, so 65.5 becomes 655 and is
                // sent as 0x02 0x8F.
                int weight = (int) (baseUserInfo.getWeight() * 10.0F);
                int target = 0;
                // Only a TrackerUser carries a target; any other BaseUserInfo sends 0. The target
                // goes out as its low 24 bits, high byte first.
                if(parent instanceof TrackerUser){
                    target = ((TrackerUser)parent).getTarget();
                }

                // The sex byte is 1 only when getSex() returns 1; every other value is sent as 0.
                int sex = (baseUserInfo.getSex() == 1 ? 1 : 0);
                int age = baseUserInfo.getAge();
                buf[offset++] = 1;
                buf[offset++] = 0;
                buf[offset++] = (byte) (weight >> 8);
                buf[offset++] = (byte) (weight);
                buf[offset++] = (byte) age;
                buf[offset++] = (byte) height;
                buf[offset++] = (byte) stepSize;
                buf[offset++] = (byte) sex;

                buf[offset++] = (byte) (target >> 16);
                buf[offset++] = (byte) (target >> 8);
                buf[offset++] = (byte) target;

                // The full record is 14 bytes, so the length byte is 9.
                buf[ENCODE_PKT_KEY_VAL_LEN_Pos] = (byte) ((offset - ENCODE_PKT_KEY_VAL_LEN_Pos) - 1);
                pushEncodeDataToList(dataTypesList, buf, offset);
                break;
            }
            case 10: {
                //通用睡眠配置下发命令，参数包括SLEEP State Machine Params
                //有时需要重复发送命令，是否增加ACK判断
                Array.UserSleepInfo sleepInfo = (Array.UserSleepInfo) parent;
                // Nine one-byte fields follow the header, giving length 9; each value keeps only
                // its low 8 bits.
                Log.d("moofit-ENCODERTDATA", "UPLOAD_SET_SLEEPINFO_KEY: ");
                buf[offset++] = 1;
                buf[offset++] = 0;
                buf[offset++] = (byte) sleepInfo.enableAutoSleepWakeup;
                buf[offset++] = (byte) sleepInfo.startDetectSleepHH;
                buf[offset++] = (byte) sleepInfo.startDetectSleepMM;
                buf[offset++] = (byte) sleepInfo.wdStopDetectSleepHH;
                buf[offset++] = (byte) sleepInfo.wdStopDetectSleepMM;
                buf[offset++] = (byte) sleepInfo.rdStopDetectSleepHH;
                buf[offset++] = (byte) sleepInfo.rdStopDetectSleepMM;
                buf[offset++] = (byte) sleepInfo.autoSleepNoMoveMinCntsThreshold;
                buf[offset++] = (byte) sleepInfo.autoWakeupActiveIndexValThreshold;

                buf[ENCODE_PKT_KEY_VAL_LEN_Pos] =(byte)
                        ((offset-ENCODE_PKT_KEY_VAL_LEN_Pos)-1);
                pushEncodeDataToList(dataTypesList,buf,offset);
                break;
            }
            case 14: {//设置手环心率采集模式
                Array.UploadCtrlSwitch ctrlSwitchHeartRate = (Array.UploadCtrlSwitch) parent;
                Log.d("moofit-ENCODERTDATA", "UPLOAD_SET_HEART_RATE_KEY: ");
                buf[offset++] = 1;
                buf[offset++] = 0;
                buf[offset++] = (byte) ctrlSwitchHeartRate.HeartRateSetting;
                LogUtils.i(TAG, BleConstanst.BLE_ENCODE_RECEIVE_DATA, "心率模式==" + ctrlSwitchHeartRate.HeartRateSetting);
                buf[ENCODE_PKT_KEY_VAL_LEN_Pos] = (byte) ((offset - ENCODE_PKT_KEY_VAL_LEN_Pos) - 1);
                pushEncodeDataToList(dataTypesList, buf, offset);
                break;
            }
            case 15: {
                Array.UploadCtrlSwitch ctrlSwitchCamera = (Array.UploadCtrlSwitch) parent;
                Log.d("moofit-ENCODERTDATA", "UPLOAD_SET_HEART_RATE_KEY: ");
                buf[offset++] = 1;
                buf[offset++] = 0;
                buf[offset++] = (byte) ctrlSwitchCamera.CameraSetting;
                LogUtils.i(TAG, BleConstanst.BLE_ENCODE_RECEIVE_DATA, "拍照模式==" + ctrlSwitchCamera.CameraSetting);

                buf[ENCODE_PKT_KEY_VAL_LEN_Pos] = (byte) ((offset - ENCODE_PKT_KEY_VAL_LEN_Pos) - 1);
                pushEncodeDataToList(dataTypesList, buf, offset);
                break;
            }
            case 16: {
                Array.UploadCtrlSwitch ctrlSwitchPair = (Array.UploadCtrlSwitch) parent;
                Log.d("moofit-ENCODERTDATA", "UPLOAD_SET_HEART_RATE_KEY: ");
                buf[offset++] = 1;
                buf[offset++] = 0;
                buf[offset++] = (byte) ctrlSwitchPair.PairSetting;
                LogUtils.i(TAG, BleConstanst.BLE_ENCODE_RECEIVE_DATA, "进入配对模式==" + ctrlSwitchPair.PairSetting);
                buf[ENCODE_PKT_KEY_VAL_LEN_Pos] = (byte) ((offset - ENCODE_PKT_KEY_VAL_LEN_Pos) - 1);
                pushEncodeDataToList(dataTypesList, buf, offset);
                break;
            }
            case 17: {
                // parent must be a non-null Integer, because unboxing null throws.
                Integer ctrlSwitchConfirm = (Integer) parent;
                Log.d("moofit-ENCODERTDATA", "UPLOAD_SET_HEART_RATE_KEY: ");
                buf[offset++] = 1;
                buf[offset++] = 0;
                buf[offset++] = (byte) ctrlSwitchConfirm.intValue();
                LogUtils.i(TAG, BleConstanst.BLE_ENCODE_RECEIVE_DATA, "用户输入密码正确==" + ctrlSwitchConfirm);
                buf[ENCODE_PKT_KEY_VAL_LEN_Pos] = (byte) ((offset - ENCODE_PKT_KEY_VAL_LEN_Pos) - 1);
                pushEncodeDataToList(dataTypesList, buf, offset);
                break;
            }
            case 18: {
                // password must have at least six characters or charAt throws; only the first six
                // are sent, each cast to its low 8 bits, so the length is 6.
                String password = (String) parent;
                Log.d("moofit-ENCODERTDATA", "UPLOAD_SET_HEART_RATE_KEY: ");
                buf[offset++] = 1;
                buf[offset++] = 0;
                buf[offset++] = (byte) password.charAt(0);
                buf[offset++] = (byte) password.charAt(1);
                buf[offset++] = (byte) password.charAt(2);
                buf[offset++] = (byte) password.charAt(3);
                buf[offset++] = (byte) password.charAt(4);
                buf[offset++] = (byte) password.charAt(5);
                LogUtils.i(TAG, BleConstanst.BLE_ENCODE_RECEIVE_DATA, "发送数值密码");
                buf[ENCODE_PKT_KEY_VAL_LEN_Pos] = (byte) ((offset - ENCODE_PKT_KEY_VAL_LEN_Pos) - 1);
                pushEncodeDataToList(dataTypesList, buf, offset);
                break;
            }
        }
        return dataTypesList;
    }

    //APP获取数据，参考UploadGetKeyValue
    public List<EncodeDataType> encodePublicGetData(int subKey) {

        // Builds group 3 read requests. Index 3 is 2, and with no payload the length byte is 5 - 4
        // - 1 = 0. Any other sub key returns an empty list, though the final log still runs.
        List<EncodeDataType> dataTypesList = new ArrayList<>();

        byte[] buf = new byte[20];
        int offset = 0;

        buf[offset++] = 3;
        buf[offset++] = 16;
        buf[offset++] = (byte) subKey;
        switch (subKey) {
            case 1: {//获取设备支持类型
                buf[offset++] = 2;
                buf[offset++] = 0;
                buf[ENCODE_PKT_KEY_VAL_LEN_Pos] = (byte) ((offset - ENCODE_PKT_KEY_VAL_LEN_Pos) - 1);
                LogUtils.i(TAG, BleConstanst.BLE_COMMUNICATION_DATA, "线程==" + Thread.currentThread().getName() + "   打包APP下发数据----获取设备支持类型");
                pushEncodeDataToList(dataTypesList, buf, offset);
                break;
            }
            case 2: {//获取上次同步UTC
                buf[offset++] = 2;
                buf[offset++] = 0;
                buf[ENCODE_PKT_KEY_VAL_LEN_Pos] = (byte) ((offset - ENCODE_PKT_KEY_VAL_LEN_Pos) - 1);
                LogUtils.i(TAG, BleConstanst.BLE_COMMUNICATION_DATA, "线程==" + Thread.currentThread().getName() + "  打包APP下发数据----获取上次同步UTC");
                pushEncodeDataToList(dataTypesList, buf, offset);
                break;
            }
        }
        LogUtils.i(TAG, BleConstanst.BLE_COMMUNICATION_DATA, "此时打包好的数据" + dataTypesList.toString());
        return dataTypesList;
    }
    //安卓手机推送
    public List<EncodeDataType> encodePublicAndroidInfoData(int subKey, Object object) {

        List<EncodeDataType> dataTypesList = new ArrayList<>();

        // 69 bytes leaves 63 bytes after the call header for the phone number and 60 after the
        // message header for content; longer lengths overrun the array.
        byte[] buf = new byte[69];
        int offset = 0;
        buf[offset++] = 2;
        buf[offset++] = 16;
        buf[offset++] = (byte) subKey;
        switch (subKey) {
            case 1: {//来电消息
                Array.AndroidCallInfo androidCallInfo = (Array.AndroidCallInfo) object;
                buf[offset++] = 1;
                buf[offset++] = 0;
                buf[offset++] = (byte) androidCallInfo.ctrlCode;
                // The phone number is appended only when RemindField bit 0x02 is set; phoneNumLen
                // decides how many bytes of phoneNumber are copied.
                if (!((Array.deviceSurport.RemindField & 0x02) == 0)) {
                    for (int i = 0; i < androidCallInfo.phoneNumLen; i++) {
                        buf[offset++] = androidCallInfo.phoneNumber[i];
                    }
                }
                buf[ENCODE_PKT_KEY_VAL_LEN_Pos] = (byte) ((offset - ENCODE_PKT_KEY_VAL_LEN_Pos) - 1);
                pushEncodeDataToList(dataTypesList, buf, offset);
                break;
            }
            case 2: {//来消息
                Array.AndroidMsgInfo androidMsgInfo = (Array.AndroidMsgInfo) object;
                LogUtils.i(TAG, BleConstanst.BLE_FLOW_KEY_SEND_COM, "消息 type ==" + androidMsgInfo.msgType);
                Log.d("moofit", "UPLOAD_ANDROID_MESSAGE_KEY");
                buf[offset++] = 1;
                buf[offset++] = 0;
                buf[offset++] = (byte) androidMsgInfo.msgTotal;
                buf[offset++] = (byte) androidMsgInfo.msgType;
                // Time and content are sent only when RemindField bit 0x08 is set; otherwise the
                // packet ends after msgType with length 2.
                if (!((Array.deviceSurport.RemindField & 0x08) == 0)) {
                    buf[offset++] = (byte) androidMsgInfo.msgWhenHH;
                    buf[offset++] = (byte) androidMsgInfo.msgWhenMM;
                    for (int i = 0; i < androidMsgInfo.msgContxtLen; i++) {
                        buf[offset++] = androidMsgInfo.msgContxt[i];
                    }
                }
                // With 20 content bytes offset is 29, so the length byte is 24.
                buf[ENCODE_PKT_KEY_VAL_LEN_Pos] = (byte) ((offset - ENCODE_PKT_KEY_VAL_LEN_Pos) - 1);
                // The log shows all 69 bytes of buf, including the zero bytes past offset.
                LogUtils.e(TAG, BleConstanst.BLE_DATA_OPATION, "Android消息==" + HexUtil.encodeHexStr(buf));
                pushEncodeDataToList(dataTypesList, buf, offset);
                break;
            }
        }
        return dataTypesList;
    }
    public List<EncodeDataType> encodePublicGetNrtData(int subKey) {
        List<EncodeDataType> dataTypesList = new ArrayList<>();
        byte[] buf = new byte[20];
        int offset = 0;
        // Group 4 requests: sub keys 0 to 6 all encode the same payload-free packet, with index 3
        // set to 2 and length 0; other sub keys return an empty list.
        buf[offset++] = 4;
        buf[offset++] = 16;
        buf[offset++] = (byte) subKey;
        switch (subKey) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6: {
                buf[offset++] = 2;
                buf[offset++] = 0;
                buf[ENCODE_PKT_KEY_VAL_LEN_Pos] = (byte) ((offset - ENCODE_PKT_KEY_VAL_LEN_Pos) - 1);
                pushEncodeDataToList(dataTypesList, buf, offset);
                break;
            }
        }
        return dataTypesList;
    }

    public List<EncodeDataType> encodePublicScaleCommandData(int subKey, Object data){
        List<EncodeDataType> dataTypesList = new ArrayList<>();
        byte[] buf = new byte[20];
        int offset = 0;
        buf[offset++] = 5;
        buf[offset++] = 16;
        buf[offset++] = (byte) subKey;
        switch (subKey) {
            case 1: {
                // data must be a byte array of at least two bytes; only the first two are sent,
                // giving length 2.
                byte[] values= (byte[]) data;
                buf[offset++] = 1;
                buf[offset++] = 0;
                buf[offset++] = values[0];
                buf[offset++] = values[1];
                buf[ENCODE_PKT_KEY_VAL_LEN_Pos] = (byte) ((offset - ENCODE_PKT_KEY_VAL_LEN_Pos) - 1);
                pushEncodeDataToList(dataTypesList, buf, offset);
                break;
            }
        }
        return dataTypesList;
    }

    /**
     * File access commands (group 6) are built in a growable list, so their payloads have no fixed
     * size limit. Every path that reaches the shared tail must leave at least 5 bytes in the list,
     * because index 4 is overwritten there; input that builds no packet returns an empty list.
     */
    public List<EncodeDataType> encodePublicAccessFileData(int subKey, Object data) {
        List<EncodeDataType> dataTypesList = new ArrayList<>();
        // Bytes collect here and become one packet at the shared tail; case 3 instead builds and
        // emits a packet for each entry itself.
        List<Byte> byteList = new ArrayList<>();

        byteList.add((byte) 6);
        byteList.add((byte) 16);
        byteList.add((byte) subKey);
        byte[] buf;

        switch (subKey) {
            case 1:
                // Header only: index 3 is 2 and the patched length is 0.
                byteList.add((byte) 2);
                byteList.add((byte) 0);
                break;
            case 2:
                // A non-String, an empty path, or an empty ASCII conversion each return an empty
                // list before anything is appended.
                if (!(data instanceof String)) return dataTypesList;
                String filePathName = (String)data;
                if (filePathName.length() == 0) return dataTypesList;
                byte[] buf0 = HexUtil.getASCIIBytes(filePathName);
                if (buf0 == null || buf0.length == 0) return dataTypesList;
                byteList.add((byte)2);
                byteList.add((byte)0);
                // A one-byte path length, masked to 8 bits, comes before the path bytes; a
                // 5-character path gives list size 11 and a length byte of 6.
                byteList.add((byte) (buf0.length & 0xFF));
                for (byte b : buf0) {
                    byteList.add(b);
                }
                break;
            case 3: {// 删除离线数据
                if (!(data instanceof List)) {
                    return dataTypesList;
                }
                // The header added above is dropped because each entry rebuilds its own; an empty
                // list returns no packets, and an entry with null fileNameBytes makes the loop
                // throw.
                byteList.clear();
                List<Array.FileToDeleteInfo> fileToDeleteInfoList = (List<Array.FileToDeleteInfo>) data;
                for (Array.FileToDeleteInfo fileToDeleteInfo : fileToDeleteInfoList) {
                    byteList.add((byte) 6);
                    byteList.add((byte) 16);
                    byteList.add((byte) subKey);
                    byteList.add((byte) 1); // 字段长度,一个字节
                    byteList.add((byte) 0); // 参数数量
                    byteList.add(fileToDeleteInfo.fileFlag);
                    byteList.add(fileToDeleteInfo.fileNameLength);
                    for (byte b : fileToDeleteInfo.fileNameBytes) {
                        byteList.add(b);
                    }
                    // Each packet's length byte is patched before conversion, and clearing
                    // afterwards lets the next entry start again at index 0.
                    byteList.set(ENCODE_PKT_KEY_VAL_LEN_Pos, (byte) (byteList.size() - ENCODE_PKT_KEY_VAL_LEN_Pos - 1));
                    buf = HexUtil.byteListToByteArray(byteList);
                    byteList.clear();
                    pushEncodeDataToList(dataTypesList, buf, buf.length);
                }
                // Returns here so the shared tail never runs on the cleared list, which would hold
                // fewer than 5 elements.
                return dataTypesList;
            }
            case 4: {
                int tzMinute = TimeUtils.getZoneOffset();
                byte[] tzBytes = HexUtil.intToByteArray(tzMinute);
                String tzChar = "";
                // The sign of the zone offset picks the letter: a positive offset gives E, and
                // zero or negative gives W.
                if (tzMinute > 0) {
                    tzChar = "E";
                }
                else {
                    tzChar = "W";
                }
                byte[] byteChar = HexUtil.getASCIIBytes(tzChar);

                // Index 3 is 1 here; the letter plus two offset bytes give a length byte of 3.
                byteList.add((byte)1);
                byteList.add((byte)0);
                byteList.add(byteChar[0]);
                // Elements 2 and 3 of the four-byte array from intToByteArray are sent after the
                // letter.
                byteList.add(tzBytes[2]);
                byteList.add(tzBytes[3]);
            }
                break;
            // Unknown sub keys return before the tail, so the tail only sees lists of at least 5
            // elements.
            default:
                return dataTypesList;
        }
        // The length is size minus 5, cast to one byte, so payloads over 255 bytes wrap.
        byteList.set(ENCODE_PKT_KEY_VAL_LEN_Pos, (byte) (byteList.size() - ENCODE_PKT_KEY_VAL_LEN_Pos - 1));
        buf = HexUtil.byteListToByteArray(byteList);
        pushEncodeDataToList(dataTypesList, buf, buf.length);
        byteList.clear();
        return dataTypesList;
    }

    /**
     * Builds group 7 hub configuration packets from a List<Byte>. Each case checks the payload
     * type and validity and returns an empty list on failure. Cases 2, 3, 5, 6 and 7 mark a GET
     * with 2 at index 3 and 0 at index 5, and a SET with 1 and 1, then append the value only for
     * SET.
     */
    public List<EncodeDataType> encodePublicAccessHubData(int subKey, Object data) {
        List<EncodeDataType> dataTypesList = new ArrayList<>();
        List<Byte> byteList = new ArrayList<>();
        // Stays null until the ack-mode cases 8 to 12 set it; no other case reads it.
        Byte dataAckMode = null;
        byteList.add((byte) 7);
        byteList.add((byte) 16);
        byteList.add((byte) subKey);
        byte[] targetDataByteArray;

        switch (subKey) {
            case 1:{
                if (!(data instanceof String)) {
                    return dataTypesList;
                }
                String pwd = (String) data;
                if (!LoginStatus.isValidHubPwd(pwd)) {
                    return dataTypesList;
                }
                // Login: index 3 is 1, then the password's ASCII bytes follow index 4 with no
                // length prefix, so the length byte equals the password length.
                byteList.add((byte) 1);
                byteList.add((byte) 0);
                targetDataByteArray = HexUtil.getASCIIBytes(pwd);
                Util.byteToList(targetDataByteArray, 0, targetDataByteArray.length, byteList);
                break;
            }
            case 2:{
                if (!(data instanceof GetOrSetHubPwd)) {
                    return dataTypesList;
                }
                GetOrSetHubPwd getOrSetHubPwd = (GetOrSetHubPwd) data;
                if (!GetOrSetHubPwd.isValid(getOrSetHubPwd)) {
                    return dataTypesList;
                }
                boolean isGetOrSet = getOrSetHubPwd.isGetOrSet();
                boolean isNeedPwd = getOrSetHubPwd.isNeedPwd();
                String hubPwd = getOrSetHubPwd.getPwd();
                byteList.add((byte) (isGetOrSet ? 2 : 1));
                byteList.add((byte) 0);
                byteList.add((byte) (isGetOrSet ? 0 : 1));
                if (isGetOrSet) { // GET
                    break;
                }
                else { // SET
                    // SET adds a flag byte that is 1 when a password is required; only then are
                    // the password's ASCII bytes appended, with no length prefix.
                    byteList.add((byte) (isNeedPwd ? 1 : 0));
                    if (!isNeedPwd) {
                        break;
                    }
                    targetDataByteArray = HexUtil.getASCIIBytes(hubPwd);
                    Util.byteToList(targetDataByteArray, 0, targetDataByteArray.length, byteList);
                }
                break;
            }
            case 3: {
                if (!(data instanceof GetOrSetWifiWorkingMode)) {
                    return dataTypesList;
                }
                GetOrSetWifiWorkingMode getOrSetWifiWorkingMode = (GetOrSetWifiWorkingMode) data;
                if (!GetOrSetWifiWorkingMode.isValid(getOrSetWifiWorkingMode)) {
                    return dataTypesList;
                }
                boolean isGetOrSet = getOrSetWifiWorkingMode.isGetOrSet();
                byteList.add((byte) (isGetOrSet ? 2 : 1));
                byteList.add((byte) 0);
                byteList.add((byte) (isGetOrSet ? 0 : 1));
                if (isGetOrSet) { // GET
                    break;
                }
                else { // SET
                    // SET sends only the mode's value as one byte.
                    byteList.add((byte) getOrSetWifiWorkingMode.getWifiWorkingMode().getVal());
                }
                break;
            }
            case 4: {
                if (!(data instanceof GetOrSetWifiStaInfo)) {
                    return dataTypesList;
                }
                GetOrSetWifiStaInfo getOrSetWifiStaInfo = (GetOrSetWifiStaInfo) data;
                if (!GetOrSetWifiStaInfo.isValid(getOrSetWifiStaInfo)) {
                    return dataTypesList;
                }
                // Here GET is decided by the operation enum rather than a boolean, and index 5
                // carries the operation's own value.
                boolean isGetOrSet = GetOrSetWifiStaInfo.Operation.GetWifiStaInfo == getOrSetWifiStaInfo.getOperation();

                byteList.add((byte) (isGetOrSet ? 2 : 1));
                byteList.add((byte) 0);
                byteList.add((byte) getOrSetWifiStaInfo.getOperation().getVal());
                if (isGetOrSet) { // GET
                    break;
                }
                else { // SET
                    WifiStaInfo wifiStaInfo = getOrSetWifiStaInfo.getWifiStaInfo();
                    WifiStaInfo.AuthMode authMode = wifiStaInfo.getAuthMode();
                    WifiStaInfo.EncryptionAlgorithm encryptionAlgorithm = wifiStaInfo.getEncryptionAlgorithm();

                    // SSID and password are prefixed with their byte count from getBytes() in the
                    // default charset, so the prefix counts bytes, not characters, and counts
                    // above 255 wrap in the cast.
                    byteList.add((byte) wifiStaInfo.getSsid().getBytes().length);
                    targetDataByteArray = wifiStaInfo.getSsid().getBytes();
                    Util.byteToList(targetDataByteArray, 0, targetDataByteArray.length, byteList);
                    byteList.add((byte) authMode.getVal());
                    byteList.add((byte) encryptionAlgorithm.getVal());

                    // A password is sent only when the auth mode is not OPEN and the algorithm is
                    // not NONE; otherwise a length of 1 and a single 0 byte are sent in its place.
                    boolean needWifiPwd = ! (WifiStaInfo.AuthMode.OPEN == authMode ||
                            WifiStaInfo.EncryptionAlgorithm.NONE == encryptionAlgorithm);
                    byteList.add((byte) (needWifiPwd ? wifiStaInfo.getPwd().getBytes().length : 1));
                    targetDataByteArray = needWifiPwd ? wifiStaInfo.getPwd().getBytes() : new byte[]{0};
                    Util.byteToList(targetDataByteArray, 0, targetDataByteArray.length, byteList);
                }
                break;
            }
            case 5: {
                if (!(data instanceof GetOrSetWifiSocketInfo)) {
                    return dataTypesList;
                }
                GetOrSetWifiSocketInfo getOrSetWifiSocketInfo = (GetOrSetWifiSocketInfo) data;
                if (!GetOrSetWifiSocketInfo.isValid(getOrSetWifiSocketInfo)) {
                    return dataTypesList;
                }
                boolean isGetOrSet = getOrSetWifiSocketInfo.isGetOrSet();

                byteList.add((byte) (isGetOrSet ? 2 : 1));
                byteList.add((byte) 0);
                byteList.add((byte) (isGetOrSet ? 0 : 1));
                // Selects the socket: 0 when isSocketAOrSocketB() is true, 1 otherwise; a GET also
                // carries this byte.
                byteList.add((byte) (getOrSetWifiSocketInfo.isSocketAOrSocketB() ? 0 : 1));
                if (isGetOrSet) { // GET
                    break;
                }
                else { // SET
                    WifiSocketInfo wifiSocketInfo = getOrSetWifiSocketInfo.getWifiSocketInfo();
                    // Protocol and role go out as their enum values plus one.
                    byteList.add((byte) (wifiSocketInfo.getNetworkProtocol().getVal() + 1));
                    byteList.add((byte) (wifiSocketInfo.getNetworkRole().getVal() + 1));
                    // Host and port are each preceded by their byte count.
                    byteList.add((byte) wifiSocketInfo.getIpOrDomainName().getBytes().length);
                    targetDataByteArray = wifiSocketInfo.getIpOrDomainName().getBytes();
                    Util.byteToList(targetDataByteArray, 0, targetDataByteArray.length, byteList);
                    targetDataByteArray = wifiSocketInfo.getPortByteArray();
                    byteList.add((byte) targetDataByteArray.length);
                    Util.byteToList(targetDataByteArray, 0, targetDataByteArray.length, byteList);
                }
                break;
            }
            case 6: {
                if (!(data instanceof GetOrSetInternalOrExternalNetMode)) {
                    return dataTypesList;
                }
                GetOrSetInternalOrExternalNetMode getOrSetInternalOrExternalNetMode = (GetOrSetInternalOrExternalNetMode) data;
                if (!GetOrSetInternalOrExternalNetMode.isValid(getOrSetInternalOrExternalNetMode)) {
                    return dataTypesList;
                }
                boolean isGetOrSet = getOrSetInternalOrExternalNetMode.isGetOrSet();
                byteList.add((byte) (isGetOrSet ? 2 : 1));
                byteList.add((byte) 0);
                byteList.add((byte) (isGetOrSet ? 0 : 1));
                if (isGetOrSet) { // GET
                    break;
                }
                else { // SET
                    byteList.add((byte) getOrSetInternalOrExternalNetMode.getInternalOrExternalNetMode().getVal());
                }
                break;
            }
            case 7: {
                if (!(data instanceof GetOrSetHubRemarks)) {
                    return dataTypesList;
                }
                GetOrSetHubRemarks getOrSetHubRemarks = (GetOrSetHubRemarks) data;
                if (!GetOrSetHubRemarks.isValid(getOrSetHubRemarks)) {
                    return dataTypesList;
                }
                boolean isGetOrSet = getOrSetHubRemarks.isGetOrSet();
                byteList.add((byte) (isGetOrSet ? 2 : 1));
                byteList.add((byte) 0);
                byteList.add((byte) (isGetOrSet ? 0 : 1));

                if (isGetOrSet) { // GET
                    break;
                }
                else { // SET
                    // Remarks are appended as raw bytes with no length prefix; the patched length
                    // byte covers them.
                    targetDataByteArray = getOrSetHubRemarks.getRemarks();
                    Util.byteToList(targetDataByteArray, 0, targetDataByteArray.length, byteList);
                }
                break;
            }
            // Sub keys 9 to 11 fall through: the first assignment sets CONFIRM_ACK_MSK and the
            // second keeps it, while 8 and 12 enter below with null and get DATA_ACK_MSK. Either
            // way the packet is header only, with length 0.
            case 9:
            case 10:
            case 11:
                dataAckMode = dataAckMode == null ? (byte) CONFIRM_ACK_MSK : dataAckMode;
            case 8:
            case 12: {
                dataAckMode = dataAckMode == null ? (byte) DATA_ACK_MSK : dataAckMode;
                byteList.add(dataAckMode);
                byteList.add((byte) 0);
                break;
            }
            default:
                return dataTypesList;
        }
        // Same tail as the file encoder: the length is size minus 5, so a six-character login
        // password gives size 11 and length 6.
        byteList.set(ENCODE_PKT_KEY_VAL_LEN_Pos, (byte) (byteList.size() - ENCODE_PKT_KEY_VAL_LEN_Pos - 1));
        byte[] buf = HexUtil.byteListToByteArray(byteList);
        pushEncodeDataToList(dataTypesList, buf, buf.length);
        byteList.clear();
        return dataTypesList;
    }
}
