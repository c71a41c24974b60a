/*
 * Turns raw strap notifications into heart-rate records and answers the device's history transfer
 * packets. onDataToApp splits traffic by characteristic. A heart-rate measurement becomes one
 * RTHeartRate at once. An FC20 packet is first answered, then sorted by the low nibble of byte 0.
 * Data packets are joined into hex-string groups between start and end sub-package markers, and
 * each finished group is stored in heartRateDataCollection. An end-of-history packet turns the
 * stored groups into a list, closes history notifications and passes the list up.
 */
package com.belnolix.devicelib.heartrate.protocol;

import android.util.Log;

import com.belnolix.devicelib.base.control.entity.DeviceUUID;
import com.belnolix.devicelib.base.protocol.CommonProtocol;
import com.belnolix.devicelib.base.protocol.entity.RTHeartRate;
import com.belnolix.devicelib.utils.BleConstanst;
import com.belnolix.devicelib.utils.HexUtil;
import com.belnolix.devicelib.utils.LogUtils;
import com.belnolix.devicelib.utils.TimeUtils;
import com.belnolix.devicelib.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class HeartRateMonitorProtocol extends CommonProtocol {
    private static final String TAG = HeartRateMonitorProtocol.class.getSimpleName();
    /**
     * START and END are compared with the whole of byte 1 to mark a group's first and last
     * sub-packages. DATA_START and DATA_END are compared with the low nibble of byte 0 to tell a
     * data packet from the end of history.
     */
    public  static final int HEARTRATE_HISTORY_SUBPACKAGE_START = 0x01;
    public  static final int HEARTRATE_HISTORY_SUBPACKAGE_END = 0x05;
    public  static final int HEARTRATE_HISTORY_DATA_START = 0x08;
    public  static final int HEARTRATE_HISTORY_DATA_END = 0x06;

    private String serviceUUIDStr = "0000fc00-0000-1000-8000-00805f9b34fb";
    private String historyCharacterUUIDStr = "0000fc20-0000-1000-8000-00805f9b34fb";
    private DeviceUUID historyDeviceUUID = new DeviceUUID(serviceUUIDStr, historyCharacterUUIDStr);
    private String historyDataUUIDIDStr = "ID_FC00_FC20";
    private String writeUUIDIDStr = "ID_FC00_FC21";

    /**
     * Finished groups, one hex string each, kept in arrival order; they are parsed and cleared
     * when the end-of-history packet arrives.
     */
    private List<String> heartRateDataCollection;
    private StringBuffer tempHeartRateData;
    /**
     * Hex string of the last history packet seen, used to drop a packet that exactly repeats the
     * previous one.
     */
    private String tempHistoryDataFromBleOrg;

    public HeartRateMonitorProtocol() {
        heartRateDataCollection = new ArrayList<String>();
        tempHeartRateData = new StringBuffer();
    }

    @Override
    public void pushAPPDataToAnalyzer(int cmdID, int key, Object object) {
    }

    @Override
    public void onDataToApp(byte[] result, UUID character, String macAddress) {
        // Matching uses the lower-case text that UUID.toString produces; packets from any other
        // characteristic are ignored.
        String cha = character.toString();
        switch (cha) {
            case "00002a37-0000-1000-8000-00805f9b34fb":
                //实时心率值
                handleRealTimeHeartRate(macAddress, result);
                break;
            case "0000fc20-0000-1000-8000-00805f9b34fb":
                // The reply is sent before the duplicate check in handleNRTHeartRateDatas, so a
                // repeated packet is still answered even though its data is not stored again.
                replyHeartRateBelt(result);//fc20 通道回复设备命令
                String value = HexUtil.encodeHexStr(result);
                handleNRTHeartRateDatas(macAddress, result, value);
                break;
        }

    }

    @Override
    public void initProtocol() {
        super.initProtocol();
        if(heartRateDataCollection != null){
            heartRateDataCollection.clear();
        }
        if(tempHeartRateData != null){
            tempHeartRateData.setLength(0);
        }
    }

    @Override
    public void resetProtocol() {
        super.resetProtocol();
        if(heartRateDataCollection != null){
            heartRateDataCollection.clear();
        }
        if(tempHeartRateData != null){
            tempHeartRateData.setLength(0);
        }
    }

    private void handleRealTimeHeartRate(String macAddress, byte[] result) {
        // The heart rate is read from index 1, so a packet needs at least two bytes; shorter
        // packets are dropped.
        if(result == null || result.length < 2){
            return;
        }

        int hearRate = HexUtil.byteArrayToInt(result[1]);
        long nowSecond = TimeUtils.getNowTimeUtc();
        RTHeartRate heartRateData = new RTHeartRate(macAddress, hearRate, nowSecond);
        // Intervals are read only when the length is even and greater than 2. A 6-byte packet
        // gives the pairs at indexes 2-3 and 4-5, so two intervals; a 5-byte packet gives none.
        // Java evaluates arguments left to right, so the two i++ pass result[i] and then
        // result[i+1] and move i on by 2.
        if (result.length > 2 && result.length % 2 == 0) {
            for (int i = 2; i + 1 < result.length; ) {
                heartRateData.getIntervalList().add((int) HexUtil.byteArrayToLong(false, result[i++], result[i++]));
            }
        }
        onAnalyzedData(macAddress, HRMonotorMarco.CmdID.DOWNLOAD_CMDID, HRMonotorMarco.Key.DOWNLOAD_RT_HEARRATE_KEY, heartRateData);
    }

    /**
     * 解析历史心率数据
     *
     * @param macAddress 设备mac地址
     * @param result     原始数据
     * @param value      原始数据的十六进制字符串
     */
    protected void handleNRTHeartRateDatas(String macAddress, byte[] result, String value) {
        LogUtils.w(TAG, BleConstanst.SDK_PROTOCOL, "handleNRTHeartRateDatas data:" + value);
        if (tempHistoryDataFromBleOrg != null && tempHistoryDataFromBleOrg.equalsIgnoreCase(value)) {
            LogUtils.w(TAG, BleConstanst.SDK_PROTOCOL, "本条数据(指令)与已有数据(指令)重复，不处理");
            return;
        }
        tempHistoryDataFromBleOrg = value;

        // Only the low nibble picks the packet kind. For example, 0x18 and 0x08 both count as data
        // packets, and any nibble other than 8 or 6 is ignored.
        int the00This4Bit = Utils.getLowBit4(result[0]);
        switch (the00This4Bit) {
            // For a 6-byte packet the hex string has 12 characters, and substring(4, 10) keeps
            // bytes 2 to 4.
            case HEARTRATE_HISTORY_DATA_START:
                //去掉包头两字节和末尾校验字节
                collectHistoryData(result, value.substring(4, value.length() - 2));
                break;
            case HEARTRATE_HISTORY_DATA_END://历史心率数据同步结束
                //数据回复
                onDataToDevice(getReplyX0E0(result), writeUUIDIDStr);

                LogUtils.i(TAG, BleConstanst.SDK_PROTOCOL, "同步历史数据完成，关闭通道并解析数据");
                // The acknowledgement is written before history notifications are switched off.
                // The list is then parsed before the collection is cleared, because
                // analysisHeartRateHistoryData reads heartRateDataCollection directly.
                controllerOperation.notifyByUUID(historyDeviceUUID, false);
                List<RTHeartRate> historyHeartRateList = analysisHeartRateHistoryData(macAddress);
                onAnalyzedData(macAddress, HRMonotorMarco.CmdID.DOWNLOAD_CMDID, HRMonotorMarco.Key.DOWNLOAD_NRT_HEARRATE_KEY, historyHeartRateList);


                heartRateDataCollection.clear();
                break;
        }

    }

    /**
     * 解析心率历史数据并用于回调给APP开发者
     */
    private List<RTHeartRate> analysisHeartRateHistoryData(String macAddress) {
        List<RTHeartRate> rtHeartRateList = new ArrayList<RTHeartRate>();

        //去除重复的数据
        String preGroupDataStr = "";
        for (int i = 0; i < heartRateDataCollection.size(); i++) {
            String groupDataStr = heartRateDataCollection.get(i);
            LogUtils.w(TAG, BleConstanst.SDK_PROTOCOL, "第" + (i + 1) + "組：" + groupDataStr);
            // A group that equals the one just kept, ignoring case, is treated as a resend. Only
            // adjacent repeats are removed, so A, A, B, A gives A, B, A.
            if (groupDataStr == null || groupDataStr.length() == 0 || groupDataStr.equalsIgnoreCase(preGroupDataStr)) {
                LogUtils.w(TAG, BleConstanst.SDK_PROTOCOL, "第" + (i + 1) + "組数据不合法或与已有数据重复，不处理");
                continue;
            }
            preGroupDataStr = groupDataStr;

            byte[] groupData = HexUtil.hexStringToBytes(groupDataStr.replace(" ", ""));
            // The first four bytes form the group's start time, and subtracting getZoneOffset
            // moves it back by the local zone's offset.
            long utc = HexUtil.byteArrayToLong(groupData[0], groupData[1], groupData[2], groupData[3]) - getZoneOffset();
            // Every byte after the time is one heart-rate sample, so a 7-byte group gives three
            // records.
            for (int j = 4; j < groupData.length; j++) {
                int heartR = HexUtil.byteArrayToInt(groupData[j]);

                RTHeartRate rtHeartRateData = new RTHeartRate(macAddress, heartR, utc);
                rtHeartRateList.add(rtHeartRateData);

                // Samples are 4 s apart: a group starting at t with three samples gives times t,
                // t+4 and t+8, in seconds like the real-time readings.
                utc += 4;
            }
        }
        return rtHeartRateList;
    }

    /**
     * 获取时区
     **/
    private int getZoneOffset() {
        // Zone offset in seconds, with daylight saving; for example, UTC+8 gives 28800.
        return TimeUtils.getZoneOffset();
    }

    /**
     * 回复设备命令
     *
     * @param result 设备发来的数据
     */
    private void replyHeartRateBelt(byte[] result) {
        // The fixed reply needs byte 0 to equal exactly 0x01. This test and the low-nibble test
        // below never both match, because 0x01 has a low nibble of 1.
        if (result[0] == (byte) 0x01) {
            String reply = "E1 00 03 4A 1E AA 14 01 00 27 10 42";
            byte data[] = HexUtil.hexStringToBytes(reply.replace(" ", ""));
            onDataToDevice(data, writeUUIDIDStr);
        }

        if ((result[0] & 0x0f) == (byte) 0x02) {
            //设置UTC时间

            int checksum = 0;  	//校验和
            int shuju = 0;		//校验计算数据临时变量
            long localTime = TimeUtils.getLocalUTC();
            // The time is split into four bytes, most significant first: 0x5F3A1B2C gives 0x5F,
            // 0x3A, 0x1B and 0x2C.
            long time4 = localTime / 0x01000000;
            long time3 = localTime % 0x01000000 / 0x00010000;
            long time2 = localTime % 0x00010000 / 0x000100;
            long time1 = localTime % 0x000100;
            byte[] newdata = new byte[]{(byte) 0xE2, 0x01, (byte) time4, (byte) time3, (byte) time2, (byte) time1, 0x00};
            // Every byte except the last is added as an unsigned value, with 256 added to each
            // negative byte. With the example time, 0xE2 + 0x01 + 0x5F + 0x3A + 0x1B + 0x2C =
            // 0x1C3, and the masked low byte 0xC3 fills the final slot.
            for (int j = 0; j <= (newdata.length - 2); j++) {
                shuju = newdata[j];
                if (shuju < 0) {
                    shuju = shuju + 256;
                }
                checksum = checksum + shuju;
            }
            newdata[newdata.length - 1] = (byte) (checksum & 0xff);
            onDataToDevice(newdata, writeUUIDIDStr);
        }
    }

    /**
     * 采集历史数据
     *
     * @param result 原始数据
     * @param value  去掉包头和校验后的数据
     */
    private void collectHistoryData(byte[] result, String value) {
        int the01This4BitInRxData = HexUtil.byteArrayToInt(result[1]);
        if (the01This4BitInRxData == HEARTRATE_HISTORY_SUBPACKAGE_START) {
            //第一包数据，重新初始化缓存
            tempHeartRateData = new StringBuffer();
        }

        // The end sub-package is answered and closes the group, but its own payload is not
        // appended. Markers 01, 02, 05 therefore give a group made of the first two payloads only.
        if (the01This4BitInRxData == HEARTRATE_HISTORY_SUBPACKAGE_END) {
            //数据回复
            byte[] newdata1 = getReplyX0E0(result);
            Log.i(TAG, "回复心率数据组 " + HexUtil.encodeHexStr(newdata1));
            onDataToDevice(newdata1, writeUUIDIDStr);
            heartRateDataCollection.add(tempHeartRateData.toString());
            return;
        }

        tempHeartRateData.append(value);
    }

    /**
     * 数据回复
     *
     * @param result 心率数据
     */
    private byte[] getReplyX0E0(byte[] result) {
        // Masking with 0xf0 after the byte is widened to int keeps the result in 0 to 15, even for
        // negative bytes. For example, 0x18 gives 1, so the reply starts E0 01.
        int the00This4Bit = (result[0] & 0xf0) >> 4;

        byte[] newdata1 = {(byte) 0xE0, (byte) the00This4Bit, 0x00, 0x00};
        // The last slot is still 0 when Utils.getSumFromByteArray runs over the array, so that
        // slot adds nothing to its own value.
        newdata1[newdata1.length - 1] = Utils.getSumFromByteArray(newdata1);
        return newdata1;
    }

}
