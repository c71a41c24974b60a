package com.belnolix.devicelib.base.protocol.protocol;

import android.text.TextUtils;
import android.util.Log;

import com.belnolix.devicelib.base.protocol.applayer.AppLayerGroupData;
import com.belnolix.devicelib.base.protocol.entity.Array;
import com.belnolix.devicelib.base.protocol.entity.DeviceSupportEntity;
import com.belnolix.devicelib.base.protocol.entity.ScaleStableData;
import com.belnolix.devicelib.base.protocol.entity.hubconfig.GetOrSetWifiSocketInfo;
import com.belnolix.devicelib.base.protocol.entity.hubconfig.HubIpInfo;
import com.belnolix.devicelib.base.protocol.entity.hubconfig.InternalOrExternalNetMode;
import com.belnolix.devicelib.base.protocol.entity.hubconfig.LoginStatus;
import com.belnolix.devicelib.base.protocol.entity.hubconfig.WifiListData;
import com.belnolix.devicelib.base.protocol.entity.hubconfig.WifiModel;
import com.belnolix.devicelib.base.protocol.entity.hubconfig.WifiSocketInfo;
import com.belnolix.devicelib.base.protocol.entity.hubconfig.WifiStaInfo;
import com.belnolix.devicelib.base.protocol.entity.hubconfig.WifiStatus;
import com.belnolix.devicelib.base.protocol.entity.hubconfig.WifiWorkingMode;
import com.belnolix.devicelib.utils.BleConstanst;
import com.belnolix.devicelib.utils.HexUtil;
import com.belnolix.devicelib.utils.LogUtils;
import com.belnolix.devicelib.utils.TimeUtils;
import com.belnolix.devicelib.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Decodes real-time data packets received from the device.
 */
public class BleDecodeRtData {
    //行为确认 start
    private static final int KEY_Pos = 0;//行为key在数组的位置
    private static final int CONFIRM_ACK_MSK = 0x01;//行为确认bit是否有行为确认
    private static final int ACK_MSK = 0x03;//行为确认bit为2位
    private static final int KEY_VAL_Pos = 3;//行为key后 value在数组的位置
    private static final int ACK_SUCCESS = 0;
    private static final int ACK_LEN_VALID_ERROR = 1;//行为确认长度错误
    //行为确认 end

    private final static String TAG = BleDecodeRtData.class.getSimpleName();
    private Array.RtData rtData = new Array.RtData();
    private Array.RtStepFrequencyData rtStepFrequencyData = new Array.RtStepFrequencyData();
    private AppLayerGroupData.ParseRecieveDataCallback parseRecieveDataCallback = null;

    public AppLayerGroupData.ParseRecieveDataCallback getParseRecieveDataCallback() {
        return parseRecieveDataCallback;
    }

    public void setParseRecieveDataCallback(AppLayerGroupData.ParseRecieveDataCallback parseRecieveDataCallback) {
        this.parseRecieveDataCallback = parseRecieveDataCallback;
    }

    public void DecodePublicRtDataCmdid(String mac, int cmdid, int[] buf, int pos, int len) {
        switch (buf[pos + KEY_Pos]) {
            case 1:
                // 0-2: Total Steps
                // 3-5: Total Distance
                // 6-8： Total Calorie
                if (9 == len) {
                    rtData.totalSteps = (buf[pos + KEY_VAL_Pos] << 16) + (buf[pos + KEY_VAL_Pos + 1] << 8) + buf[pos + KEY_VAL_Pos + 2];
                    rtData.totalDistance = (buf[pos + KEY_VAL_Pos + 3] << 16) + (buf[pos + KEY_VAL_Pos + 4] << 8) + buf[pos + KEY_VAL_Pos + 5];
                    rtData.totalDistance = (float) Utils.getReservedDecimal((rtData.totalDistance / 100000.0f), 2);
                    rtData.totalCalorie = ((buf[pos + KEY_VAL_Pos + 6] << 16) + (buf[pos + KEY_VAL_Pos + 7] << 8) + buf[pos + KEY_VAL_Pos + 8]) / 10;
                    parseRecieveDataCallback.onParseRecieveData(mac, cmdid, 1, rtData);
                }
                break;
            case 2:
                if (4 == len) {
                    // 0-2: Current Steps
                    // 3: Current Swing Legs Frequency
                    rtStepFrequencyData.currentTotalSteps = (buf[pos + KEY_VAL_Pos] << 16) + (buf[pos + KEY_VAL_Pos + 1] << 8) + buf[pos + KEY_VAL_Pos + 2];
                    rtStepFrequencyData.stepFrequency = buf[pos + KEY_VAL_Pos + 3];
                    parseRecieveDataCallback.onParseRecieveData(mac, cmdid, 2, rtStepFrequencyData);
                }
                break;
            default:
                decodePublicUnknownCmdId(mac, cmdid, buf, pos, len);
                break;
        }
    }

    /**
     * 解析寻找手机Cmdid
     *
     * @param cmdid
     * @param buf
     * @param pos
     * @param len
     */
    public void DecodePublicFindPhoneCmdid(String mac, int cmdid, int[] buf, int pos, int len) {
        switch (buf[pos + KEY_Pos]) {
            case 1://找手机
                if (1 == len) {//DATA VALUE
                    parseRecieveDataCallback.onParseRecieveData(mac, cmdid, 1, buf[pos + KEY_VAL_Pos]);
                    LogUtils.i(TAG, BleConstanst.BLE_COMMUNICATION_DATA, " 设备发送找手机控制指令  op==" + buf[pos + KEY_VAL_Pos]);
                }
                break;
            case 2://手机拍照
                if (1 == len) {//DATA VALUE
                    parseRecieveDataCallback.onParseRecieveData(mac, cmdid, 2, buf[pos + KEY_VAL_Pos]);
                    LogUtils.i(TAG, BleConstanst.BLE_COMMUNICATION_DATA, " 设备发送拍照控制指令  op==" + buf[pos + KEY_VAL_Pos]);
                }
                break;
            case 3://手机听音乐
                if (1 == len) {//DATA VALUE
                    LogUtils.i(TAG, BleConstanst.BLE_COMMUNICATION_DATA, " 设备发送音乐控制指令  op==" + buf[pos + KEY_VAL_Pos]);
                    parseRecieveDataCallback.onParseRecieveData(mac, cmdid, 3, buf[pos + KEY_VAL_Pos]);
                }
                break;
        }
    }

    /**
     * 同步UTC Cmdid
     *
     * @param cmid
     * @param buf
     * @param pos
     * @param len
     */
    public void DecodePublicGetRtDatCmdid(String mac, int cmid, int[] buf, int pos, int len) {
        switch (buf[pos + KEY_Pos]) {
            case 1:
                decodeDeviceSupport(mac, cmid, buf, pos, len);
                break;
            case 2:
                LogUtils.i(TAG, BleConstanst.BLE_COMMUNICATION_DATA, "解析上次同步UTC.....");
                if (len == 4) {
                    long tmpUtc = (buf[pos + KEY_VAL_Pos] << 24) + (buf[pos + KEY_VAL_Pos + 1] << 16) + (buf[pos + KEY_VAL_Pos + 2] << 8) + (buf[pos + KEY_VAL_Pos + 3]);
                    parseRecieveDataCallback.onParseRecieveData(mac, cmid, 2, tmpUtc);
                    LogUtils.i(TAG, BleConstanst.BLE_DECODE_RECEIVE_DATA, "上次同步的时间：" + tmpUtc);
                }
                break;
        }
    }

    /**
     * @Title: decodeDeviceSupport
     * @Description: 解析设备支持类型字段
     * @return: void
     */
    private void decodeDeviceSupport(String mac, int cmId, int[] buf, int pos, int len) {
        LogUtils.i(TAG, BleConstanst.BLE_COMMUNICATION_DATA, "解析设备支持类型.....");
        DeviceSupportEntity deviceSurport = new DeviceSupportEntity();
        if (len >= 3) {
            Array.deviceSurport.RemindField = (buf[pos + KEY_VAL_Pos] << 8) + buf[pos + KEY_VAL_Pos + 1];
            Array.deviceSurport.SaveDataField = buf[pos + KEY_VAL_Pos + 2];

            //提醒类型
            int remindMsg = buf[pos + KEY_VAL_Pos + 1];
            DeviceSupportEntity.RemindSupport remindSupport = new DeviceSupportEntity.RemindSupport();
            remindSupport.setKeepFiled(buf[pos + KEY_VAL_Pos]);
            remindSupport.setTelephone(HexUtil.binaryBitForByte(remindMsg, 0));
            remindSupport.setCallMsgShow(HexUtil.binaryBitForByte(remindMsg, 1));
            remindSupport.setMessageRemind(HexUtil.binaryBitForByte(remindMsg, 2));
            remindSupport.setMessageShow(HexUtil.binaryBitForByte(remindMsg, 3));
            remindSupport.setAlarmReimd(HexUtil.binaryBitForByte(remindMsg, 4));
            remindSupport.setAlarmShow(HexUtil.binaryBitForByte(remindMsg, 5));
            remindSupport.setLongSeate(HexUtil.binaryBitForByte(remindMsg, 6));
            remindSupport.setDrinkWater(HexUtil.binaryBitForByte(remindMsg, 7));
            deviceSurport.setRemind(remindSupport);


            //大数据的类型
            int saveData = buf[pos + KEY_VAL_Pos + 2];
            DeviceSupportEntity.BigDataSaveSupport bigData = new DeviceSupportEntity.BigDataSaveSupport();
            bigData.setSportDetail(HexUtil.binaryBitForByte(saveData, 0));
            bigData.setHeartRate(HexUtil.binaryBitForByte(saveData, 1));
            bigData.setCadence(HexUtil.binaryBitForByte(saveData, 2));
            bigData.setTrain(HexUtil.binaryBitForByte(saveData, 3));
            bigData.setSleep(HexUtil.binaryBitForByte(saveData, 4));
            bigData.setTotalData(HexUtil.binaryBitForByte(saveData, 5));
            deviceSurport.setBigData(bigData);

            if (len >= 4) {
                Array.deviceSurport.BycicleField = buf[pos + KEY_VAL_Pos + 3];
                DeviceSupportEntity.BicycleSupport bicycleSupport = new DeviceSupportEntity.BicycleSupport();
                bicycleSupport.setBicycle(buf[pos + KEY_VAL_Pos + 3]);
                deviceSurport.setBicycle(bicycleSupport);
            }

            if (len >= 5) {
                Array.deviceSurport.HeartField = buf[pos + KEY_VAL_Pos + 4];
                DeviceSupportEntity.HeartRateSupport heartRateSupport = new DeviceSupportEntity.HeartRateSupport();
                heartRateSupport.setHeartRate(buf[pos + KEY_VAL_Pos + 4]);
                deviceSurport.setHeartRate(heartRateSupport);
            }

            if (len >= 6) {
                Array.deviceSurport.AntField = buf[pos + KEY_VAL_Pos + 5];
                DeviceSupportEntity.ANTSupport antSupport = new DeviceSupportEntity.ANTSupport();
                antSupport.setAnt(buf[pos + KEY_VAL_Pos + 5]);
                deviceSurport.setAntSupport(antSupport);
            }
            parseRecieveDataCallback.onParseRecieveData(mac, cmId, 1, deviceSurport);
            LogUtils.i(TAG, BleConstanst.BLE_COMMUNICATION_DATA, "设备支持信息：" + deviceSurport.toString());
        }
    }

    public void DecodePublicVersionCmdid(String mac, int cmdid, int[] buf, int pos, int len) {
        switch (buf[pos + KEY_Pos]) {
            case 1:
                if (1 == len) {
                    Array.transLayerVersion = buf[pos + KEY_VAL_Pos];
                    parseRecieveDataCallback.onParseRecieveData(mac, cmdid, 1, Array.transLayerVersion);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 解析体脂秤实时数据
     */
    public void decodePublicScaleRTData(String mac, int cmdid, int[] buf, int pos, int len) {
        int keyValOffset = pos + KEY_VAL_Pos;
        switch (buf[pos + KEY_Pos]) {
            case 1:
                if (keyValOffset < 0 || keyValOffset + 8 >= buf.length) {
                    return;
                }
                int weight = HexUtil.byteIntArrayToInt(buf[keyValOffset], buf[keyValOffset + 1]);//体重
                int weightUnit = HexUtil.byteIntArrayToInt(buf[keyValOffset + 2]);//体重单位
                int eleImpedance = HexUtil.byteIntArrayToInt(buf[keyValOffset + 3], buf[keyValOffset + 4]);//电阻抗
                int encryptImpedance = HexUtil.byteIntArrayToInt(buf[keyValOffset + 5], buf[keyValOffset + 6], buf[keyValOffset + 7]);//加密阻抗
                int weightRtType = HexUtil.byteIntArrayToInt(buf[keyValOffset + 8]);//体脂秤类型
                long utc = TimeUtils.getTimeChuo();
                ScaleStableData entity = new ScaleStableData();
                entity.setWeightUtc(utc);
                entity.setWeight(weight / 100.0f);//原始数据添加时放大了100 在此处需除以100
                entity.setEleImpedance(eleImpedance / 10.0f);//原始数据采集时放大了10  在此处需处以10
                entity.setWeightUnit(weightUnit);
                entity.setEncryptImpedance(encryptImpedance);
                entity.setDeviceType(weightRtType);
                parseRecieveDataCallback.onParseRecieveData(mac, cmdid, 1, entity);
                break;
            case 2:
                int hiskeyoffset = (pos + KEY_VAL_Pos + 1);
                while (len > hiskeyoffset) {
                    int groupStart = hiskeyoffset;
                    List<ScaleStableData> hisWeights = new ArrayList<>();
                    int groupCount = len / 13;
                    for (int j = 0; j < groupCount; j++) {
                        if (hiskeyoffset + 11 >= buf.length) {
                            break;
                        }
                        ScaleStableData weightEntity = new ScaleStableData();
                        long weightUtc = (long) HexUtil.byteIntArrayToInt(buf[hiskeyoffset], buf[hiskeyoffset + 1], buf[hiskeyoffset + 2], buf[hiskeyoffset + 3]) - TimeUtils.getZoneOffset();//减去时区偏移
                        int nrtWeight = HexUtil.byteIntArrayToInt(buf[hiskeyoffset + 4], buf[hiskeyoffset + 5]);//体重
                        int nrtEleImpedance = HexUtil.byteIntArrayToInt(buf[hiskeyoffset + 6], buf[hiskeyoffset + 7]);//电阻抗
                        int nrtEncryptImpedance = HexUtil.byteIntArrayToInt(buf[hiskeyoffset + 8], buf[hiskeyoffset + 9], buf[hiskeyoffset + 10]);//加密阻抗
                        int nrtWeightRtType = HexUtil.byteIntArrayToInt(buf[hiskeyoffset + 11]);//体脂秤类型
                        hiskeyoffset = hiskeyoffset + 13;
                        weightEntity.setWeightUtc(weightUtc * 1000);
                        weightEntity.setWeight(nrtWeight / 100.0f);//原始数据采集时放大了100  在此处需除以100
                        weightEntity.setEleImpedance(nrtEleImpedance / 10.0f);//原始数据采集时放大了10  在此处需处以10
                        weightEntity.setEncryptImpedance(nrtEncryptImpedance);
                        weightEntity.setDeviceType(nrtWeightRtType);
                        hisWeights.add(weightEntity);
                    }
                    if (hiskeyoffset == groupStart) {
                        break;
                    }
                    parseRecieveDataCallback.onParseRecieveData(mac, cmdid, 2, hisWeights);
                }
                break;
            case 3:
                if (len < 2 || keyValOffset < 0 || keyValOffset + 1 >= buf.length) {
                    return;
                }
                parseRecieveDataCallback.onParseRecieveData(mac, cmdid, 3, (float) Utils.getReservedDecimal(HexUtil.byteIntArrayToInt(buf[keyValOffset], buf[keyValOffset + 1]) / 100.0f, 2));
                break;
        }
    }

    /**
     * Decodes hub data packets.
     *
     * @param mac
     * @param cmdid
     * @param buf
     * @param pos
     * @param len
     */
    public void decodePublicHubDataCmdId(String mac, int cmdid, int[] buf, int pos, int len) {
        int keyValOffset = pos + KEY_VAL_Pos;
        if (null == buf || keyValOffset < 0 || len < 1 || (keyValOffset + len) > buf.length) {
            return;
        }

        parseData:
        {
            int key = buf[pos + KEY_Pos];
            int value = buf[keyValOffset];
            Object valueObj = null;
            switch_key:
            switch (key) {
                // Falls through: the first mode that parses to a non-null value is kept.
                case 1:
                    valueObj = null == valueObj ? LoginStatus.getInstance(value) : valueObj;
                case 3:
                    valueObj = null == valueObj ? WifiWorkingMode.getInstance(value) : valueObj;
                case 6:
                    valueObj = null == valueObj ? InternalOrExternalNetMode.getInstance(value) : valueObj;
                    Log.i(TAG, "decodePublicHubDataCmdId key:" + key + " object:" + valueObj);
                    if (1 == len && null != valueObj) {
                        parseRecieveDataCallback.onParseRecieveData(mac, cmdid, key, valueObj);
                    }
                    break switch_key;

                case 2:

                    int dataIndex = keyValOffset;
                    Log.i(TAG, "decodePublicHubDataCmdId DOWNLOAD_HUB_LOGIN_PWD.");
                    if (len < 1) {
                        break parseData;
                    }

                    int hasPassword = buf[dataIndex++];
                    // No password
                    if (0 == hasPassword) {
                        parseRecieveDataCallback.onParseRecieveData(mac, cmdid, key, hasPassword);
                        break switch_key;
                    } else if (1 != hasPassword) {
                        break parseData;
                    }

                    // Has password
                    if (len < 7 || len > 21 || (dataIndex + len - 1) > buf.length) {
                        // The length of hub login password is between 6 - 20 bytes.
                        break parseData;
                    }
                    byte[] passwordBytes = HexUtil.byteIntArrayToByteArray(dataIndex, len - 1, buf);
                    if (null == passwordBytes) {
                        break parseData;
                    }

                    String password = HexUtil.getASCIIString(passwordBytes);
                    if (TextUtils.isEmpty(password)) {
                        break parseData;
                    }

                    parseRecieveDataCallback.onParseRecieveData(mac, cmdid, key, password);
                    break switch_key;

                case 4:
                    Log.i(TAG, "decodePublicHubDataCmdId DOWNLOAD_HUB_WIFI_STA_INFO.");
                    if (len < 6 || len > 68) {
                        break parseData;
                    }

                    int dataOffset = keyValOffset;
                    int ssidLen = buf[dataOffset++];// The length of 1-byte
                    if (ssidLen > 32 || dataOffset + ssidLen > buf.length) {
                        break parseData;
                    }

                    byte[] ssidBytes = HexUtil.byteIntArrayToByteArray(dataOffset, ssidLen, buf);
                    if (null == ssidBytes) {
                        break parseData;
                    }
                    String wifiSSID = new String(ssidBytes);
                    if ("\u0000".equals(wifiSSID)) {
                        wifiSSID = null;
                    }

                    dataOffset += ssidLen;
                    if (dataOffset + 3 > buf.length) {
                        break parseData;
                    }
                    WifiStaInfo.AuthMode authMode = WifiStaInfo.AuthMode.getInstance(buf[dataOffset++]); // The length of 1-byte
                    WifiStaInfo.EncryptionAlgorithm encryptionAlgorithm = WifiStaInfo.EncryptionAlgorithm.getInstance(buf[dataOffset++]); // The length of 1-byte
                    int passwordLen = buf[dataOffset++];

                    if (passwordLen > 32 || dataOffset + passwordLen > buf.length) {
                        break parseData;
                    }
                    byte[] pwdBytes = HexUtil.byteIntArrayToByteArray(dataOffset, passwordLen, buf);
                    if (null == pwdBytes) {
                        break parseData;
                    }
                    String wifiPwd = new String(pwdBytes);
                    if ("\u0000".equals(wifiPwd)) {
                        wifiPwd = null;
                    }

                    WifiStaInfo wifiStaInfo = new WifiStaInfo(wifiSSID, wifiPwd, authMode, encryptionAlgorithm);
                    if (!WifiStaInfo.isValid(wifiStaInfo)) {
                        break parseData;
                    }

                    parseRecieveDataCallback.onParseRecieveData(mac, cmdid, key, wifiStaInfo);
                    break switch_key;

                case 5:
                    Log.i(TAG, "decodePublicHubDataCmdId DOWNLOAD_HUB_WIFI_SOCKET_INFO.");
                    // len: 77 bytes max.
                    if (len < 7 || len > 77) {
                        break parseData;
                    }

                    int dataIdx = keyValOffset;
                    boolean socketAOrSocketB = buf[dataIdx++] == 0;
                    WifiSocketInfo.NetworkProtocol networkProtocol = WifiSocketInfo.NetworkProtocol.getInstance(buf[dataIdx++] - 1);
                    WifiSocketInfo.NetworkRole networkRole = WifiSocketInfo.NetworkRole.getInstance(buf[dataIdx++] - 1);
                    int ipOrDomainNameLen = buf[dataIdx++];

                    if (ipOrDomainNameLen > 67 || dataIdx + ipOrDomainNameLen + 1 > buf.length) {
                        break parseData;
                    }
                    byte[] ipBytes = HexUtil.byteIntArrayToByteArray(dataIdx, ipOrDomainNameLen, buf);
                    if (null == ipBytes) {
                        break parseData;
                    }
                    String ipOrDomainName = new String(ipBytes);

                    dataIdx += ipOrDomainNameLen;
                    int portLen = buf[dataIdx++];

                    if (portLen > 5 || dataIdx + portLen > buf.length) {
                        // The port is sent as at most 5 digits.
                        break parseData;
                    }
                    byte[] portBytes = HexUtil.byteIntArrayToByteArray(dataIdx, portLen, buf);
                    if (null == portBytes) {
                        break parseData;
                    }

                    int port;
                    try {
                        port = Integer.valueOf(new String(portBytes));
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                        break parseData;
                    }

                    GetOrSetWifiSocketInfo getOrSetWifiSocketInfo = new GetOrSetWifiSocketInfo(false,
                            socketAOrSocketB,
                            new WifiSocketInfo(ipOrDomainName, port, networkProtocol, networkRole));
                    if (!GetOrSetWifiSocketInfo.isValid(getOrSetWifiSocketInfo)) {
                        break parseData;
                    }

                    parseRecieveDataCallback.onParseRecieveData(mac, cmdid, key, getOrSetWifiSocketInfo);
                    break switch_key;

                case 7:
                    Log.i(TAG, "decodePublicHubDataCmdId DOWNLOAD_HUB_REMARKS_INFO.");
                    // len: 40 bytes max.
                    if (len < 1 || len > 40) {
                        break parseData;
                    }
                    parseRecieveDataCallback.onParseRecieveData(mac, cmdid, key, HexUtil.byteIntArrayToByteArray(keyValOffset, len, buf));
                    break switch_key;

                case 8:
                    Log.i(TAG, "decodePublicHubDataCmdId DOWNLOAD_HUB_IP.");
                    // len: The total of ( 1 + IP + 1 + subnetMask + 1 + Gateway) Bytes at least.
                    if (len < 6) {
                        break parseData;
                    }

                    int offset = keyValOffset;
                    byte[] temp;
                    int lenOfIP = buf[offset++];
                    if (offset + lenOfIP + 1 > buf.length) {
                        break parseData;
                    }
                    temp = HexUtil.byteIntArrayToByteArray(offset, lenOfIP, buf);
                    if (null == temp) {
                        break parseData;
                    }
                    String IP = new String(temp);

                    offset += lenOfIP;
                    int lenOfSubnetMask = buf[offset++];
                    if (offset + lenOfSubnetMask + 1 > buf.length) {
                        break parseData;
                    }
                    temp = HexUtil.byteIntArrayToByteArray(offset, lenOfSubnetMask, buf);
                    if (null == temp) {
                        break parseData;
                    }
                    String subnetMask = new String(temp);

                    offset += lenOfSubnetMask;
                    int lenOfGateway = buf[offset++];
                    if (offset + lenOfGateway > buf.length) {
                        break parseData;
                    }
                    temp = HexUtil.byteIntArrayToByteArray(offset, lenOfGateway, buf);
                    if (null == temp) {
                        break parseData;
                    }
                    String gateway = new String(temp);

                    HubIpInfo hubIpInfo = new HubIpInfo(IP, subnetMask, gateway);
                    if (!HubIpInfo.isValid(hubIpInfo)) {
                        break parseData;
                    }

                    parseRecieveDataCallback.onParseRecieveData(mac, cmdid, key, hubIpInfo);
                    break switch_key;

                case 9:
                    Log.i(TAG, "decodePublicHubDataCmdId DOWNLOAD_HUB_SCANED_WIFI_LIST.");
                    // len: 3 header bytes, at least 1 byte wifi-info, and 80 bytes wifi-info at most.
                    if (len < 4 || len > 83) {
                        break parseData;
                    }
                    int wifiListPkgOffset = keyValOffset;

                    int totalPkgNum = buf[wifiListPkgOffset++];
                    int pkgIndex = buf[wifiListPkgOffset++];
                    WifiModel wifiModel = WifiModel.getInstance(buf[wifiListPkgOffset++]);
                    if (null == wifiModel) {
                        break parseData;
                    }

                    byte[] bytes = HexUtil.byteIntArrayToByteArray(wifiListPkgOffset, len - 3, buf);
                    if (null == bytes) {
                        break parseData;
                    }
                    String wifiInfoStr = HexUtil.getUTF_8String(bytes);
                    Log.i(TAG, "decodePublicHubDataCmdId DOWNLOAD_HUB_SCANED_WIFI_LIST." + " pkgIndex:" + pkgIndex + " totalPkgNum:" + totalPkgNum
                            + " wifiInfoStr:" + "\n" + wifiInfoStr);

                    if (TextUtils.isEmpty(wifiInfoStr)) {
                        break parseData;
                    }

                    parseRecieveDataCallback.onParseRecieveData(mac, cmdid, key, new WifiListData(totalPkgNum, pkgIndex, wifiModel, wifiInfoStr));
                    break switch_key;

                case 10:
                    Log.i(TAG, "decodePublicHubDataCmdId DOWNLOAD_HUB_WIFI_STATUS.");
                    if (len != 2) {
                        break parseData;
                    }

                    int wifiStatusOffset = keyValOffset;
                    WifiStatus wifiStatus = new WifiStatus(WifiStatus.WifiConfigStatus.getInstance(buf[wifiStatusOffset++]),
                            WifiStatus.WifiConnectionStatus.getInstance(buf[wifiStatusOffset++]));

                    if (!WifiStatus.isValid(wifiStatus)) {
                        break parseData;
                    }

                    parseRecieveDataCallback.onParseRecieveData(mac, cmdid, key, wifiStatus);
                    break switch_key;

                default:
                    break switch_key;
            }

            return;
        }
    }

    public void decodePublicUnknownCmdId(String mac, int cmdId, int[] buf, int pos, int len) {
        int key = buf[pos + KEY_Pos];
        switch (key) {
            default:
                int[] data = new int[len];
                System.arraycopy(buf, pos + KEY_VAL_Pos, data, 0, len);
                parseRecieveDataCallback.onParseReceiveUnknownData(mac, cmdId, key, data);
                break;
        }
    }

    public void DecodePrivateUnknowCmdid(String mac, int cmdid, int[] buf, int pos, int len) {
        switch (buf[pos + KEY_Pos]) {


            default:
                //未知的key
                break;
        }
    }

}
