/*
 * Decodes history ("Nrt") packets from a BLE device and collects them into one NrtDataTypeModel
 * until an end packet arrives. DecodePublicGetNrtDataCmdid first binds the instance to one device
 * MAC through checkMac, then sends cmdId 4 to decodePublicCommonNrtData and cmdId 7 to
 * decodePublicFileNrtData. Both read a key at pData[offset] and values starting KEY_VAL_Pos ints
 * later, and append steps, sleep, heart rate, daily totals, sport records or file names to the
 * shared model. Key 255 clears Array.isGettingNrtData and passes the collected model to the
 * callback. onClearHistoryData empties the model and unbinds the MAC so the next session starts
 * fresh.
 */
package com.belnolix.devicelib.base.protocol.protocol;

import android.content.Context;
import android.util.Log;

import com.belnolix.devicelib.base.protocol.applayer.AppLayerGroupData;
import com.belnolix.devicelib.base.protocol.entity.Array;
import com.belnolix.devicelib.base.protocol.entity.DaysTotal;
import com.belnolix.devicelib.base.protocol.entity.FileInfo;
import com.belnolix.devicelib.base.protocol.entity.HeartRateData;
import com.belnolix.devicelib.base.protocol.entity.NrtDataTypeModel;
import com.belnolix.devicelib.base.protocol.entity.PureStepHistoryData;
import com.belnolix.devicelib.base.protocol.entity.SleepData;
import com.belnolix.devicelib.base.protocol.entity.SportTypeCntEntity;
import com.belnolix.devicelib.base.protocol.entity.StepData;
import com.belnolix.devicelib.base.protocol.interfaces.ClearHistoryDataCallback;
import com.belnolix.devicelib.utils.BleConstanst;
import com.belnolix.devicelib.utils.HexUtil;
import com.belnolix.devicelib.utils.LogUtils;
import com.belnolix.devicelib.utils.TimeUtils;
import com.belnolix.devicelib.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;

import static com.belnolix.devicelib.utils.HexUtil.byteIntArrayToByteArray;
import static com.belnolix.devicelib.utils.HexUtil.byteIntArrayToInt;
import static com.belnolix.devicelib.utils.HexUtil.byteIntArrayToLong;

/**
 * 历史数据通信协议解析
 */
public class BleDecodeNrtData implements ClearHistoryDataCallback {

    // APP二次协议解析
    /** 包头长度 **/
    private static final int PACKET_HEADER_LEN = 2;
    private static final int KEY_HEADER_LEN = 2;
    private static final int KEY_LEN = 1;

    /** 通信协议 CMDID位 **/
    private static final int CMDID_Pos = 0;

    /** 通信协议 版本号和用途位 **/
    private static final int VERSION_AND_UTILIZE_Pos = 1;

    /** 通信协议  版本号的掩码 **/
    private static final int VERSION_DEFAULT_MSK = 0xF0;

    /** 通信协议 用途为私有的**/
    private static final int UTILIZE_PRIVATE_MSK = 0x08;
    private static final int KEY_VAL_LEN_Pos = 2;
    private static final int KEY_Pos = 0;

    private static final int CONFIRM_ACK_MSK = 0x01;
    private static final int ACK_MSK = 0x03;

    /**
     * Values of a key-value block begin three ints after the key byte at pData[offset], so every
     * decoder reads from offset + KEY_VAL_Pos and counts keyVal_offset from there.
     */
    private static final int KEY_VAL_Pos = 3;


    private static final int ACK_SUCCESS = 0;
    private static final int ACK_LEN_VALID_ERROR = 1;
    private static Context context;

    private static final String TAG = BleDecodeNrtData.class.getSimpleName();

    /**
     * MAC this instance is bound to; null until checkMac accepts the first valid address, and
     * reset to null by onClearHistoryData.
     */
    private String mac;
    /**
     * Accumulates records across many packets of one sync; it is handed to the callback on each
     * end packet and emptied in place by onClearHistoryData.
     */
    private NrtDataTypeModel nrtDataTypeModel = new NrtDataTypeModel();

    public AppLayerGroupData.ParseRecieveDataCallback getParseRecieveDataCallback() {
        return parseRecieveDataCallback;
    }

    public void setParseRecieveDataCallback(AppLayerGroupData.ParseRecieveDataCallback parseRecieveDataCallback) {
        this.parseRecieveDataCallback = parseRecieveDataCallback;
    }

    /**
     * Starts as null and is dereferenced without a check on end packets, file data and unknown
     * keys, so setParseRecieveDataCallback must be called before such packets arrive.
     */
    private AppLayerGroupData.ParseRecieveDataCallback parseRecieveDataCallback = null;

    /**
     * When no MAC is bound yet, the first address that passes Utils.isMac is stored and accepted,
     * and a malformed one is rejected. After that, only the same address (case-insensitive) is
     * accepted, so packets from a second device are dropped until the binding is cleared.
     */
    public boolean checkMac(String mac) {
        if (this.mac == null) {
            boolean ret = Utils.isMac(mac);
            if (ret) {
                setMac(mac);
            }
            return ret;
        } else {
            return this.mac.equalsIgnoreCase(mac);
        }
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    /**
     * True when the half-open range [start, start + count) lies inside data. The test uses
     * data.length - start rather than start + count so a large count cannot overflow. Example:
     * length 10, start 8 gives true for count 2 and false for count 3. A null array or a negative
     * start or count gives false.
     */
    private static boolean hasBytes(int[] data, int start, int count) {
        return data != null && start >= 0 && count >= 0
                && start <= data.length && count <= data.length - start;
    }


    /**
     * Rejects packets whose MAC does not match the bound device before any decoding. Only cmdId 4
     * (common history) and cmdId 7 (file transfer) are handled; every other cmdId is ignored.
     */
    public void DecodePublicGetNrtDataCmdid(String mac, int cmdId, int[] data, final int offset, final int keyVal_len) {
        if (!checkMac(mac))
            return;

        switch (cmdId) {
            case 4:

                decodePublicCommonNrtData(mac, cmdId, data, offset, keyVal_len);
                break;

            case 7:
                decodePublicFileNrtData(mac, cmdId, data, offset, keyVal_len);
                break;

            default:
                break;
        }

    }


    /**
     * Switches on the key at pData[offset] and loops over records while keyVal_offset is below
     * keyVal_len. For every key except 255 and unknown keys, a clear feature bit in
     * Array.deviceSurport.SaveDataField makes the key logged but skipped. A failed hasBytes check
     * ends the current key and leaves earlier records in the model.
     */
    public void decodePublicCommonNrtData(String mac, int cmdid, int[] pData, int offset, int keyVal_len) {
        // offset_add equals offset + KEY_VAL_Pos once incremented below; only the key 9 branch
        // uses it, and the others spell out the same sum inline.
        int offset_add = offset;
        int keyVal_offset = 0;
        long freq = 0;
        offset_add += KEY_VAL_Pos;
        // A new formatter per call; the fixed "yyyy-MM-dd HH:mm:ss" layout is what makes
        // substring(0, 10) the date and substring(11, 13) the hour below.
        SimpleDateFormat format = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");
        if (!hasBytes(pData, offset, 1)) {
            return;
        }
        LogUtils.i(TAG, BleConstanst.BLE_COMMUNICATION_DATA, "DATA_KEY==" + pData[0 + offset]);
        switch (pData[0 + offset]) {
            // Per-minute step records, gated by bit 0x1. Each record is a length byte, a 4-byte
            // big-endian time, then lenstep bytes read as step/calorie pairs.
            case 1:

                LogUtils.i(TAG, BleConstanst.BLE_COMMUNICATION_DATA, "运动细分数据-------");

                if ((Array.deviceSurport.SaveDataField & 0x1) == 0) {
                    break;
                }

                while (keyVal_len > keyVal_offset) {
                    if (!hasBytes(pData, offset + KEY_VAL_Pos + keyVal_offset, 5)) {
                        break;
                    }
                    // Post-increment: reads the length byte and moves keyVal_offset onto the first
                    // of the four time bytes.
                    int lenstep = pData[0 + offset + KEY_VAL_Pos + keyVal_offset++];
                    long timestr = (pData[0 + offset + KEY_VAL_Pos
                            + keyVal_offset + 0] << 24)
                            + (pData[0 + offset + KEY_VAL_Pos
                            + keyVal_offset + 1] << 16)
                            + (pData[0 + offset + KEY_VAL_Pos
                            + keyVal_offset + 2] << 8)
                            + pData[0 + offset + KEY_VAL_Pos
                            + keyVal_offset + 3];
                    keyVal_offset += 4;
                    // The device time is shifted by TimeUtils.getZoneOffset() before formatting
                    // and storing; the same shift is repeated in every timed record below.
                    timestr = timestr - TimeUtils.getZoneOffset();
                    // Only whole pairs are checked and consumed, so lenstep 5 checks and reads 4
                    // bytes (two minutes). The next record is then read from the byte right after
                    // the last pair.
                    if (!hasBytes(pData, offset + KEY_VAL_Pos + keyVal_offset, lenstep / 2 * 2)) {
                        break;
                    }
                    int stepsum = 0;
                    int caloriesum = 0;
                    // Each pair is one minute: entries are stamped t, t+60, t+120 and so on, and
                    // the date part of the formatted time becomes the mark time.
                    for (int i = 0; i < lenstep / 2; i++) {
                        StepData step = new StepData();
                        stepsum = pData[0 + offset + KEY_VAL_Pos
                                + keyVal_offset++];
                        caloriesum = pData[0 + offset + KEY_VAL_Pos
                                + keyVal_offset++];

                        String s = format.format(new Date(timestr * 1000L));
                        String marktime = s.substring(0, 10);
                        step.setSteptime(s);
                        step.setStepdata(stepsum);
                        step.setCaloriedata(caloriesum);
                        step.setMarktime(marktime);
                        step.setUtctime((int) timestr);

                        nrtDataTypeModel.getListstep().add(step);
                        timestr += 60L;
                    }
                }
                break;
            // Sleep records, gated by bit 0x10: a length byte, a 4-byte time, then sleeplen bytes,
            // each one sample 300 seconds after the previous.
            case 5:
                LogUtils.i(TAG, BleConstanst.BLE_COMMUNICATION_DATA, "睡眠数据-------");

                if ((Array.deviceSurport.SaveDataField & 0x10) == 0) {
                    break;
                }
                while (keyVal_len > keyVal_offset) {

                    if (!hasBytes(pData, offset + KEY_VAL_Pos + keyVal_offset, 5)) {
                        break;
                    }
                    int sleeplen = pData[0 + offset + KEY_VAL_Pos + keyVal_offset++];
                    long timestr = (pData[0 + offset + KEY_VAL_Pos+ keyVal_offset + 0] << 24)
                             + (pData[0 + offset + KEY_VAL_Pos + keyVal_offset + 1] << 16)
                             + (pData[0 + offset + KEY_VAL_Pos + keyVal_offset + 2] << 8)
                             + pData[0 + offset + KEY_VAL_Pos + keyVal_offset + 3];
                    keyVal_offset += 4;
                    timestr = timestr - TimeUtils.getZoneOffset();

                    // A time below 1000000000 seconds is only logged as an error; the record is
                    // still decoded.
                    if (timestr < 1000000000) {
                        LogUtils.e(TAG, BleConstanst.BLE_DECODE_RECEIVE_DATA, "睡眠数据错误！！！！");
                    }
                    if (!hasBytes(pData, offset + KEY_VAL_Pos + keyVal_offset, sleeplen)) {
                        break;
                    }
                    for (int i = 0; i < sleeplen; i++) {
                        SleepData sleep = new SleepData();
                        int sleepsum = pData[0 + offset + KEY_VAL_Pos + keyVal_offset++];
                        String s = format.format(new Date(timestr * 1000L));
                        sleep.setSleeptime(timestr);
                        sleep.setSleepdata(sleepsum);

                        // Samples at hour 12 or earlier keep their own date. Later samples are
                        // moved 12 hours ahead so their date becomes the next day. Example: 23:00
                        // moves to 11:00 of the next day and 13:00 to 01:00 of the next day, so
                        // both are marked with the following date.
                        int timehour = Integer.valueOf(s.substring(11, 13));
                        if (timehour <= 12) {
                            sleep.setMarktime(s.substring(0, 10));
                        } else {
                            // 午后的睡眠记到下一天
                            long marktimeMillis = timestr * 1000L + 12 * 60 * 60 * 1000;
                            String s1 = format.format(new Date(marktimeMillis));
                            sleep.setMarktime(s1.substring(0, 10));
                        }
                        LogUtils.i(TAG, BleConstanst.BLE_DECODE_RECEIVE_DATA, "睡眠数据：" + sleep.toString());
                        nrtDataTypeModel.getListsleep().add(sleep);
                        timestr = timestr + 300;

                    }

                }
                break;


            // 不同key的心率数据存储间隔不同（秒）
            case 2:
                // 心率数据存储间隔10分钟
                freq = (freq > 0 ? freq : 300 * 2L);

            case 7:
                freq = (freq > 0 ? freq : 5L);

            case 8:
                freq = (freq > 0 ? freq : 1L * 2L);
                LogUtils.i(TAG, BleConstanst.BLE_COMMUNICATION_DATA, "解析心率数据-------");
                // The gate bit 0x02 is tested after the fall-through, so all three heart-rate keys
                // share one feature bit.
                if ((Array.deviceSurport.SaveDataField & 0x02) == 0) {
                    break;
                }
                while (keyVal_len > keyVal_offset) {

                    if (!hasBytes(pData, offset + KEY_VAL_Pos + keyVal_offset, 5)) {
                        break;
                    }
                    int len = pData[0 + offset + KEY_VAL_Pos + keyVal_offset++];
                    long timestr = (pData[0 + offset + KEY_VAL_Pos + keyVal_offset + 0] << 24)
                             + (pData[0 + offset + KEY_VAL_Pos + keyVal_offset + 1] << 16)
                             + (pData[0 + offset + KEY_VAL_Pos + keyVal_offset + 2] << 8)
                             + pData[0 + offset + KEY_VAL_Pos + keyVal_offset + 3];
                    keyVal_offset += 4;
                    timestr = timestr - TimeUtils.getZoneOffset();
                    // Each record is a length byte, a 4-byte time, then len one-byte heart-rate
                    // samples. With key 7, len 3 at time t gives samples at t, t+5 and t+10.
                    if (!hasBytes(pData, offset + KEY_VAL_Pos + keyVal_offset, len)) {
                        break;
                    }
                    int hearRate[] = new int[len];
                    System.arraycopy(pData, 0 + offset + KEY_VAL_Pos + keyVal_offset, hearRate, 0, len);


                    for (int heartTemp : hearRate) {
                        HeartRateData heartRateData = new HeartRateData();
                        heartRateData.setUtc(timestr * 1000L);
                        String s = format.format(heartRateData.getUtc());
                        heartRateData.setTime(s);
                        heartRateData.setHeartRate(heartTemp);
                        nrtDataTypeModel.getListHeartRateData().add(heartRateData);
                        timestr = timestr + freq;

                    }
                    // The sample bytes were copied rather than consumed, so the offset is advanced
                    // past them here.
                    keyVal_offset += len;

                }
                break;
            // Key 9 records have a 6-byte header: length, 4-byte time via byteIntArrayToInt, and
            // the duration in minutes of the last interval. It is gated by the step bit 0x1.
            case 9:
                // 每2字节为15分钟的步数，最后一条的时长单独给出
                freq = 900L;
                LogUtils.i(TAG, BleConstanst.BLE_COMMUNICATION_DATA, "步数数据-------key:9");
                if ((Array.deviceSurport.SaveDataField & 0x1) == 0) {
                    break;
                }
                while (keyVal_len > keyVal_offset) {
                    if (!hasBytes(pData, offset_add + keyVal_offset, 6)) {
                        break;
                    }
                    int len = pData[offset_add + keyVal_offset++];
                    long timestr = byteIntArrayToInt(
                            pData[offset_add + keyVal_offset + 0],
                            pData[offset_add + keyVal_offset + 1],
                            pData[offset_add + keyVal_offset + 2],
                            pData[offset_add + keyVal_offset + 3]);
                    keyVal_offset += 4;
                    int lastDurationInMinutes = pData[offset_add + keyVal_offset++];
                    timestr = timestr - TimeUtils.getZoneOffset();
                    if (!hasBytes(pData, offset_add + keyVal_offset, len)) {
                        break;
                    }
                    int stepBytes[] = new int[len];
                    System.arraycopy(pData, offset_add + keyVal_offset, stepBytes, 0, len);

                    // Pairs (i-1, i) form one 15-minute step count, stamped 900 s apart. Only the
                    // pair ending at the last byte takes lastDurationInMinutes. Example: len 6
                    // gives entries at t, t+900 and t+1800 with durations 15, 15 and the given
                    // last value. With an odd len the trailing byte is skipped by keyVal_offset +=
                    // len without being read.
                    for (int i = 1; i < stepBytes.length; i += 2) {
                        PureStepHistoryData pureStepHistoryData = new PureStepHistoryData();
                        pureStepHistoryData.setSteps(byteIntArrayToInt(stepBytes[i - 1], stepBytes[i]));
                        pureStepHistoryData.setStartUTC(timestr * 1000L);
                        String s = format.format(pureStepHistoryData.getStartUTC());
                        pureStepHistoryData.setStartTime(s);
                        pureStepHistoryData.setDurationInMinutes(i + 1 == stepBytes.length ? lastDurationInMinutes : 15);
                        nrtDataTypeModel.getPureStepHistoryDataList().add(pureStepHistoryData);
                        timestr = timestr + freq;
                    }
                    keyVal_offset += len;
                }
                break;
            // Keys 3 and 4 only log and check their feature bits (0x4 and 0x8); no record is
            // decoded and their values are discarded.
            case 3:

                LogUtils.i(TAG, BleConstanst.BLE_COMMUNICATION_DATA, "单车数据-------");
                if ((Array.deviceSurport.SaveDataField & 0x4) == 0) {
                    break;
                }

                break;

            case 4:
                LogUtils.i(TAG, BleConstanst.BLE_COMMUNICATION_DATA, "训练数据-------");
                if ((Array.deviceSurport.SaveDataField & 0x8) == 0) {
                    break;
                }

                break;
            // Daily totals, gated by bit 0x20. Each 12-byte record is a 4-byte time, a 4-byte step
            // total and a 4-byte calorie total, all big-endian.
            case 6:
                LogUtils.i(TAG, BleConstanst.BLE_COMMUNICATION_DATA, "每天的总数据-------");

                if ((Array.deviceSurport.SaveDataField & 0x20) == 0) {
                    break;
                }

                while (keyVal_len > keyVal_offset) {
                    if (!hasBytes(pData, offset + KEY_VAL_Pos + keyVal_offset, 12)) {
                        break;
                    }
                    long timestr = (pData[0 + offset + KEY_VAL_Pos
                            + keyVal_offset + 0] << 24)
                            + (pData[0 + offset + KEY_VAL_Pos
                            + keyVal_offset + 1] << 16)
                            + (pData[0 + offset + KEY_VAL_Pos
                            + keyVal_offset + 2] << 8)
                            + pData[0 + offset + KEY_VAL_Pos
                            + keyVal_offset + 3];
                    keyVal_offset += 4;
                    int totalstpe = 0;
                    try {
                        totalstpe = (pData[0 + offset + KEY_VAL_Pos
                                + keyVal_offset + 0] << 24)
                                + (pData[0 + offset + KEY_VAL_Pos
                                + keyVal_offset + 1] << 16)
                                + (pData[0 + offset + KEY_VAL_Pos
                                + keyVal_offset + 2] << 8)
                                + pData[0 + offset + KEY_VAL_Pos
                                + keyVal_offset + 3];
                    } catch (Exception e) {
                        LogUtils.e(TAG, BleConstanst.BLE_FLOW_KEY_CONNECT, "同步异常  " + e.getMessage());

                    }

                    keyVal_offset += 4;
                    int totalkcl = 0;
                    try {
                        totalkcl = (pData[0 + offset + KEY_VAL_Pos
                                + keyVal_offset + 0] << 24)
                                + (pData[0 + offset + KEY_VAL_Pos
                                + keyVal_offset + 1] << 16)
                                + (pData[0 + offset + KEY_VAL_Pos
                                + keyVal_offset + 2] << 8)
                                + pData[0 + offset + KEY_VAL_Pos
                                + keyVal_offset + 3];
                    } catch (Exception e) {
                        LogUtils.e(TAG, BleConstanst.BLE_FLOW_KEY_CONNECT, "同步异常  " + e.getMessage());

                    }

                    keyVal_offset += 4;
                    // Unlike the other keys, the stored UTC stays the raw device value; only the
                    // formatted time string uses the zone-shifted value.
                    long localstr = timestr - TimeUtils.getZoneOffset();
                    String s = format.format(new Date(localstr * 1000L));
                    DaysTotal daystotal = new DaysTotal();
                    daystotal.setUtc((int) timestr);
                    daystotal.setTotalStpe(totalstpe);
                    // The raw calorie total is divided by 10 with integer division, so 1234 is
                    // stored as 123.
                    daystotal.setTotalKcl(totalkcl / 10);
                    daystotal.setTime(s);
                    nrtDataTypeModel.getListdaysTotal().add(daystotal);
                    LogUtils.i(TAG, BleConstanst.BLE_DECODE_RECEIVE_DATA, "整天数据：" + daystotal.toString());
                }
                break;
            // End packet: clears the global in-progress flag and delivers the whole accumulated
            // model with key 255. The model is not cleared here; that waits for
            // onClearHistoryData.
            case 255:

                LogUtils.i(TAG, BleConstanst.BLE_COMMUNICATION_DATA, "结束包数据-------");

                LogUtils.i(TAG, BleConstanst.BLE_DECODE_RECEIVE_DATA, "解析大数据结束：");
                // 大数据获取结束，告知接收器，数据获取完毕，带上所有数据
                Log.d("ble-NrtDateDecode", "Nrt END ");
                Array.isGettingNrtData = false;	//解析大数据结束标识位
                parseRecieveDataCallback.onParseRecieveData(mac, cmdid, 255, nrtDataTypeModel);
                break;

            // KB100 sport records, gated by the step bit 0x1. The outer condition means at least
            // 11 bytes remain for the header: weight, user number, sport count, then 4-byte start
            // and stop times.
            case 10:
                if ((Array.deviceSurport.SaveDataField & 0x1) == 0) {
                    break;
                }
                LogUtils.i(TAG, BleConstanst.BLE_COMMUNICATION_DATA, "KB100运动细分数据-------");

                while (keyVal_len > (keyVal_offset + 11 - 1)) {
                    if (!hasBytes(pData, offset + KEY_VAL_Pos + keyVal_offset, 11)) {
                        break;
                    }
                    int weight = byteIntArrayToInt(pData[0 + offset + KEY_VAL_Pos + keyVal_offset++]);
                    int userNumber = byteIntArrayToInt(pData[0 + offset + KEY_VAL_Pos + keyVal_offset++]);
                    int sportCnt = byteIntArrayToInt(pData[0 + offset + KEY_VAL_Pos + keyVal_offset++]);
                    // Start and stop times are zone-shifted like the other keys and stored below
                    // in milliseconds.
                    long startSportUtc = byteIntArrayToLong(//4位
                            pData[0 + offset + KEY_VAL_Pos + keyVal_offset++],
                            pData[0 + offset + KEY_VAL_Pos + keyVal_offset++],
                            pData[0 + offset + KEY_VAL_Pos + keyVal_offset++],
                            pData[0 + offset + KEY_VAL_Pos + keyVal_offset++]) - TimeUtils.getZoneOffset();
                    long stopSportUtc = byteIntArrayToLong(//4位
                            pData[0 + offset + KEY_VAL_Pos + keyVal_offset++],
                            pData[0 + offset + KEY_VAL_Pos + keyVal_offset++],
                            pData[0 + offset + KEY_VAL_Pos + keyVal_offset++],
                            pData[0 + offset + KEY_VAL_Pos + keyVal_offset++]) - TimeUtils.getZoneOffset();
                    SportTypeCntEntity sportTypeCntEntity = new SportTypeCntEntity();
                    sportTypeCntEntity.setWeight(weight);
                    sportTypeCntEntity.setUserNumber(userNumber);
                    sportTypeCntEntity.setSportCnt(sportCnt);
                    sportTypeCntEntity.setStartSportUtc(startSportUtc * 1000L);
                    sportTypeCntEntity.setEndSportUtc(stopSportUtc * 1000L);
                    // Reads 3-byte entries (one type byte and a 2-byte duration) until fewer than
                    // 3 bytes remain. The inner loop therefore uses up the block, and at most one
                    // SportTypeCntEntity is produced per call.
                    while (keyVal_len > (keyVal_offset + 3 - 1)) {
                        if (!hasBytes(pData, offset + KEY_VAL_Pos + keyVal_offset, 3)) {
                            break;
                        }
                        SportTypeCntEntity.SingleSportTypeTimer singleSportTypeTimer = new SportTypeCntEntity.SingleSportTypeTimer();
                        int sportTypeInt = byteIntArrayToInt(pData[0 + offset + KEY_VAL_Pos + keyVal_offset++]);// 运动类型

                        singleSportTypeTimer.setSportType(SportTypeCntEntity.SportType.getInstance(sportTypeInt));
                        long sportDuration = byteIntArrayToLong(
                                pData[0 + offset + KEY_VAL_Pos + keyVal_offset++],
                                pData[0 + offset + KEY_VAL_Pos + keyVal_offset++]);// 对应运动类型的运动时长
                        singleSportTypeTimer.setSportDuration(sportDuration);
                        sportTypeCntEntity.getSingleSportTypeCntList().add(singleSportTypeTimer);
                    }
                    nrtDataTypeModel.getListSportTypeCntData().add(sportTypeCntEntity);
                }
                break;


            // Any other key is forwarded raw through decodePublicUnknownHistoryData instead of
            // being decoded here.
            default:
                decodePublicUnknownHistoryData(mac, cmdid,
                        pData, offset, keyVal_len);
                break;
        }

    }

    /**
     * 文件传输数据解析：文件名列表、文件数据及结束包
     */

    public void decodePublicFileNrtData(String mac, int cmdid, int[] pData, int offset, int keyVal_len) {

        // Uses the same layout as the common decoder: the key at pData[offset], and values from
        // offset_add = offset + KEY_VAL_Pos.
        int offset_add = offset;
        int keyVal_offset = 0;

        offset_add += KEY_VAL_Pos;

        if (!hasBytes(pData, offset, 1)) {
            return;
        }
        LogUtils.i(TAG, BleConstanst.BLE_COMMUNICATION_DATA, "DATA_KEY==" + pData[0 + offset]);
        switch (pData[0 + offset]) {

            case 1: {
                /**
                 * 解析fit文件列表
                 */
                LogUtils.i(TAG, BleConstanst.BLE_COMMUNICATION_DATA, "Fit文件名列表数据-------");

                // Each file entry is a 1-byte name length, a 4-byte file size, then the name bytes
                // decoded as ASCII into a FileInfo appended to the model.
                while (keyVal_len > keyVal_offset) {
                    if (!hasBytes(pData, offset_add + keyVal_offset, 5)) {
                        break;
                    }
                    int fileNameLength = byteIntArrayToInt(pData[offset_add + keyVal_offset++]);// 文件名称长度
                    int fileSize = byteIntArrayToInt(
                            pData[offset_add + keyVal_offset++],
                            pData[offset_add + keyVal_offset++],
                            pData[offset_add + keyVal_offset++],
                            pData[offset_add + keyVal_offset++]);//文件长度
                    if (!hasBytes(pData, offset_add + keyVal_offset, fileNameLength)) {
                        break;
                    }
                    byte[] fileNameBytes = byteIntArrayToByteArray(offset_add + keyVal_offset, fileNameLength, pData);
                    nrtDataTypeModel.getListFileInfo().add(new FileInfo(fileNameLength, fileSize, HexUtil.getASCIIString(fileNameBytes)));
                    //该循环中，跳至下一文件名称段的起始位置
                    keyVal_offset = keyVal_offset + fileNameLength;
                }
                break;
            }

            case 2: {
                /**
                 * 解析fit文件数据
                 */
                int dataLen = byteIntArrayToInt(pData[offset_add + keyVal_offset++]);// 数据内容长度

                // Lengths outside 1..80 drop the packet silently, and so does a buffer too short
                // for the declared length.
                if (dataLen <= 0 || dataLen > 80) {
                    return;
                }
                if (!hasBytes(pData, offset_add + keyVal_offset, dataLen)) {
                    return;
                }
                byte[] fitData = byteIntArrayToByteArray(offset_add + keyVal_offset, dataLen, pData);
                LogUtils.i(TAG, BleConstanst.BLE_COMMUNICATION_DATA, "Fit文件数据-------Array.deviceSurport.SaveDataField:" + Array.deviceSurport.SaveDataField
                        + " fileData:" + HexUtil.encodeHexStr(fitData));
                parseRecieveDataCallback.onParseRecieveData(mac, cmdid, 2, fitData);
                break;
            }
            // Same end handling as key 255 of cmdId 4: the file list collected above is delivered
            // inside the shared model.
            case 255: {
                LogUtils.i(TAG, BleConstanst.BLE_COMMUNICATION_DATA, "结束包数据-------");
                LogUtils.i(TAG, BleConstanst.BLE_DECODE_RECEIVE_DATA, "解析大数据结束：");
                // 大数据获取结束，告知接收器，数据获取完毕，带上所有数据
                Log.d("ble-NrtDateDecode", "Nrt END ");
                Array.isGettingNrtData = false;	//解析大数据结束标识位
                parseRecieveDataCallback.onParseRecieveData(mac, cmdid, 255, nrtDataTypeModel);
                break;
            }
            default:

                break;
        }
    }

    /**
     * Passes the keyVal_len value bytes after the three-int block header to
     * onParseReceiveUnknownData as a new array. Nothing is sent if the key or the declared length
     * does not fit inside pData.
     */
    public void decodePublicUnknownHistoryData(String mac,
                                               int cmdid, int[] pData, int offset, int keyVal_len) {
        if (!hasBytes(pData, offset, 1) || !hasBytes(pData, 3 + offset, keyVal_len)) {
            return;
        }
        int key = pData[0 + offset];
        switch (key) {
            default:
                int[] bytesKeyValue = new int[keyVal_len];
                System.arraycopy(pData, 3 + offset, bytesKeyValue, 0, keyVal_len);
                parseRecieveDataCallback.onParseReceiveUnknownData(mac,
                        cmdid, key, bytesKeyValue);
                break;
        }

    }

    @Override
    public void onClearHistoryData(int cmdId, int key, Object object) {
            if (nrtDataTypeModel == null)
                return;
            setMac(null);
            if (nrtDataTypeModel.getListsleep() != null) {
                nrtDataTypeModel.getListsleep().clear();
            }
            if (nrtDataTypeModel.getListstep() != null) {
                nrtDataTypeModel.getListstep().clear();
            }
            if (nrtDataTypeModel.getListdaysTotal() != null) {
                nrtDataTypeModel.getListdaysTotal().clear();
            }
            if (nrtDataTypeModel.getListHeartRateData() != null) {
                nrtDataTypeModel.getListHeartRateData().clear();
            }
            if (nrtDataTypeModel.getListSportTypeCntData() != null) {
                nrtDataTypeModel.getListSportTypeCntData().clear();
            }
            if (nrtDataTypeModel.getListFileInfo() != null) {
                nrtDataTypeModel.getListFileInfo().clear();
            }
            if (nrtDataTypeModel.getPureStepHistoryDataList() != null) {
                nrtDataTypeModel.getPureStepHistoryDataList().clear();
            }
    }
}
