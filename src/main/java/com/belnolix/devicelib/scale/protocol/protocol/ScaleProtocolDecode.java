/*
 * Builds outgoing scale packets and parses incoming ones as static methods with no shared state.
 * Each protocol_1_x builder fills a zeroed array with 0xFE, the array's own length, a key byte
 * matching an upload key in ScaleMarco.Key, and the payload. Its last byte comes from
 * Utils.getSumFromByteArray, computed while that slot is still zero. Whole-packet parsers (2_1,
 * 2_2, 2_6, 2_8_1, 2_9) match a 0xFD prefix and key, and 2_4 checks only its key byte.
 * protocol_2_3, 2_5 and 2_7 instead take payload hex already stripped of header and final byte, as
 * OldScaleAnalyzer supplies it. Failure comes back as 0, -1 or null, though short input can still
 * make substring or indexing throw.
 */
package com.belnolix.devicelib.scale.protocol.protocol;

import android.util.Log;

import com.belnolix.devicelib.scale.protocol.entity.BHistoryDataInfo;
import com.belnolix.devicelib.scale.protocol.entity.BUserFatInfo;
import com.belnolix.devicelib.scale.protocol.entity.BUserInfo;
import com.belnolix.devicelib.scale.protocol.entity.ScaleInfo;
import com.belnolix.devicelib.scale.protocol.entity.Time;
import com.belnolix.devicelib.utils.HexUtil;
import com.belnolix.devicelib.utils.TimeUtils;
import com.belnolix.devicelib.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 体脂称数据解析，封装
 */
public class ScaleProtocolDecode {

    private final static String TAG = ScaleProtocolDecode.class.getSimpleName();

    /**
     * 配置UTC时间（N=8/所有称）
     *
     * @param value s，设置UTC时间
     */
    public static byte[] protocol_1_1_setTime(long value) {

        // The cast keeps only the low 32 bits, so a seconds value above Integer.MAX_VALUE wraps
        // before it is split into bytes 3 to 6.
        int tt = (int) value;

        byte[] data = new byte[8];
        data[0] = (byte) 0xFE;
        data[1] = (byte) 0x08;
        data[2] = (byte) 0x01;
        byte[] tTime = HexUtil.intToByteArray(tt);
        data[3] = tTime[0];
        data[4] = tTime[1];
        data[5] = tTime[2];
        data[6] = tTime[3];
        data[7] = Utils.getSumFromByteArray(data);
        return data;
    }

    /**
     * 下行：配置用户信息
     *
     * @param userInfos 设置的参数用户信息
     */
    public static List<byte[]> protocol_1_2_synUserInfo(List<BUserInfo> userInfos) {

        // A null list throws here. At most three users fit: bytes 4 to 15 are three 4-byte slots
        // and byte 16 is the final byte, so extra users are ignored.
        int userNum = userInfos.size();
        List<byte[]> byteArrays = new ArrayList<>();
        if (userNum> 3) userNum = 3;
        if (userNum <= 3) {
            byte[] data = new byte[17];
            data[0] = (byte) 0xFE;
            data[1] = (byte) 0x11;
            data[2] = (byte) 0x02;
            data[3] = (byte) 0x11;
            // k is the last byte written: the header's last byte until a user is added.
            int k = 3;
            for (int i = 0; i < userNum; i++) {
                byte[] userData = getUserInfo(userInfos.get(i));
                data[4 + i * 4] = userData[0];
                data[5 + i * 4] = userData[1];
                data[6 + i * 4] = userData[2];
                data[7 + i * 4] = userData[3];
                k = 7 + i * 4;
            }
            // Zeroes the slots after the last user. With two users k is 11, so bytes 12 to 15 are
            // cleared; with none k stays 3, so bytes 4 to 15 are cleared.
            for (int i = k + 1; i < data.length - 1; i++) {
                data[i] = 0x00;
            }
            data[16] = Utils.getSumFromByteArray(data);
            byteArrays.add(data);
        }
        return byteArrays;
    }

    /**
     * Each of id, height, age and sex is sent as a single element (index 3) of
     * HexUtil.intToByteArray's result, so every field is limited to one byte.
     */
    private static byte[] getUserInfo(BUserInfo userInfo){
        byte[] userBytes = new byte[4];
        userBytes[0] = HexUtil.intToByteArray(userInfo.getId())[3];
        userBytes[1] = HexUtil.intToByteArray(userInfo.getHeight())[3];
        userBytes[2] = HexUtil.intToByteArray(userInfo.getAge())[3];
        userBytes[3] = HexUtil.intToByteArray(userInfo.getSex())[3];
        return userBytes;
    }

    /**
     * 配置设备参数
     */
    public static byte[] protocol_1_3_setDeviceParam(int unit) {
        byte[] data = new byte[5];
        data[0] = (byte) 0xFE;
        data[1] = (byte) 0x05;
        data[2] = (byte) 0x03;
        data[3] = HexUtil.intToByteArray(unit)[3];
        data[4] = Utils.getSumFromByteArray(data);
        return data;
    }

    /**
     * 1.4 获取设备信息
     */
    public static byte[] protocol_1_4_requestDeviceInfo() {
        byte[] data = new byte[4];
        data[0] = (byte) 0xFE;
        data[1] = (byte) 0x04;
        data[2] = (byte) 0x04;
        data[3] = Utils.getSumFromByteArray(data);
        return data;
    }

    /**
     * 1.5 编辑用户信息
     */
    public static byte[] protocol_1_5_ediitUserNumberData(BUserInfo userInfo, int poistion) {

        byte[] data = new byte[9];
        data[0] = (byte) 0xFE;
        data[1] = (byte) 0x09;
        data[2] = (byte) 0x05;
        // The slot index takes one byte ahead of the 4-byte user record from getUserInfo.
        data[3] = HexUtil.intToByteArray(poistion)[3];
        byte[] userData = getUserInfo(userInfo);
        data[4] = userData[0];
        data[5] = userData[1];
        data[6] = userData[2];
        data[7] = userData[3];
        data[8] = Utils.getSumFromByteArray(data);
        return data;
    }

    /**
     * 1.6 应答设备，回传收到数据包的第3个字节
     */
    public static byte[] protocol_1_6_getActionData(String type) {
        byte[] data = new byte[5];
        data[0] = (byte) 0xFE;
        data[1] = (byte) 0x05;
        data[2] = (byte) 0x64;
        // Echoes byte 2, the key, of the received packet after spaces are removed; type must hold
        // at least three bytes of hex.
        data[3] = HexUtil.hexStringToBytes(type.replace(" ", ""))[2];
        data[4] = Utils.getSumFromByteArray(data);
        return data;
    }

    /**
     * 2.1 瞬态体重值
     */
    public static int protocol_2_1_getInstabilyWeightData(String value) {

        if (value != null) {
            // substring throws if fewer than six characters remain after spaces are removed. The
            // key and a total length of 6 must both match, or else 0 is returned, which a caller
            // cannot tell from a real zero reading.
            String conmand = value.replace(" ", "").substring(0, 6);
            byte[] data = HexUtil.hexStringToBytes(value);
            boolean function = "FD0601".equalsIgnoreCase(conmand);
            if (data.length == 6 && function) {
                return HexUtil.byteArrayToInt(data[3], data[4]);
            }
        }
        return 0;
    }

    /**
     * 2.2 稳态体重值
     */
    public static float protocol_2_2_getStableWeightData(String value) {

        if (value != null) {
            String conmand = value.replace(" ", "").substring(0, 6);
            byte[] data = HexUtil.hexStringToBytes(value);
            boolean function = "FD0602".equalsIgnoreCase(conmand);
            if (data.length == 6 && function) {
                // Bytes 3 and 4 give the weight in tenths, so a raw 655 returns 65.5; any mismatch
                // returns 0.0f.
                return (float) (HexUtil.byteArrayToInt(data[3], data[4])*1.0/10.0);
            }
        }
        return 0.0f;
    }

    /**
     * 2.3 称量结果信息
     * @param data 16进制数据
     */
    public static BUserFatInfo protocol_2_3_getFatInfo(String data) {

        if (data != null) {
            BUserFatInfo userFatInfo = new BUserFatInfo();
            BUserInfo userInfo = new BUserInfo();

            byte[] info = HexUtil.hexStringToBytes(data);

            // Needs the 21-byte payload: 0 id, 1 height, 2 age, 3 sex, 4-5 weight, 6 unit, 7-8
            // fat, 9-10 water, 11-12 bone, 13-14 muscle, 15-16 bmr, 17-18 bmi, 19-20 visceral fat.
            // Bytes past 20 are ignored.
            if(info.length < 21){
                return null;
            }

            userInfo.setId(HexUtil.byteArrayToInt(info[0]));
            userInfo.setHeight(HexUtil.byteArrayToInt(info[1]));
            userInfo.setAge(HexUtil.byteArrayToInt(info[2]));
            userInfo.setSex(HexUtil.byteArrayToInt(info[3]));
            // Weight, fat, water, bone, muscle and bmi arrive in tenths and are divided by 10, so
            // a raw 1234 becomes 123.4. bmr and visceral fat are kept as raw integers.
            float weight = (float) (HexUtil.byteArrayToInt(info[4],info[5])*1.0);
            weight = (float) (weight/10.0);
            userInfo.setWeight(weight);
            userFatInfo.setUser(userInfo);
            userFatInfo.setUnit(HexUtil.byteArrayToInt(info[6]));
            float fat = (float) (HexUtil.byteArrayToInt(info[7],info[8])*1.0/10.0);
            userFatInfo.setFat(fat);
            float water = (float) (HexUtil.byteArrayToInt(info[9],info[10])*1.0/10.0);
            userFatInfo.setWater(water);
            float bone = (float) (HexUtil.byteArrayToInt(info[11],info[12])*1.0/10.0);
            userFatInfo.setBone(bone);
            float muscle = (float) (HexUtil.byteArrayToInt(info[13],info[14])*1.0/10.0);
            userFatInfo.setMuscle(muscle);
            userFatInfo.setBmr(HexUtil.byteArrayToInt(info[15],info[16]));
            float bmi = (float) (HexUtil.byteArrayToInt(info[17],info[18])*1.0/10.0);
            userFatInfo.setBmi(bmi);
            userFatInfo.setVisceralFat(HexUtil.byteArrayToInt(info[19],info[20]));
            return userFatInfo;
        }
        return null;
    }

    /**
     * 02 04 体脂称信息
     */
    public static ScaleInfo protocol_2_4_getDeviceInfo(String data) {

        if (data != null) {
            byte[] info = HexUtil.hexStringToBytes(data);
            // Takes the whole packet, header included, unlike protocol_2_3. It needs more than 9
            // bytes, and byte 2 must be the device-info key 4.
            if(info.length <= 9){
                return null;
            }
            if(HexUtil.byteArrayToInt(info[2]) != 04){
                return null;
            }
            ScaleInfo scaleInfo = new ScaleInfo();
            int electric = HexUtil.byteArrayToInt(info[3]);
            int uint = HexUtil.byteArrayToInt(info[4]);
            int type = HexUtil.byteArrayToInt(info[5]);
            String softwareVersion = "";
            String hardwareVersion = "";
            // n records the comma's index. The software loop stops six bytes before the end, so
            // the comma has to lie before that bound to be found.
            int n=0,m=0;
            // 软件版本号与硬件版本号以 ',' 分隔
            for (int i = 6; i < info.length-6; i++) {
                char temp = (char)HexUtil.byteArrayToInt(info[i]);
                if(temp == 44){
                    n = i ;
                    break;
                }else {
                    softwareVersion += temp;
                }
            }
            // The hardware version starts two bytes after the comma and stops before the last
            // byte. For example, with software bytes at 6 to 8 and the comma at 9, it starts at
            // index 11.
            for (int i = n+2; i < info.length-1; i++) {
                char temp = (char)HexUtil.byteArrayToInt(info[i]);
                hardwareVersion += temp;
            }
            scaleInfo.setElectric(electric);
            scaleInfo.setUint(uint);
            scaleInfo.setType(type);
            scaleInfo.setHardwareVersion(hardwareVersion);
            scaleInfo.setSoftwareVersion(softwareVersion);
            return scaleInfo;
        }
        return null;
    }

    /**
     * 2.5 用户信息协议
     * @param data 用户信息的16进制数据
     * @return 返回用户信息，新老协议都是一样的
     */
    public static List<BUserInfo> protocol_2_5_getUserInfo(String data) {

        if (data != null) {
            List<BUserInfo> userInfos = new ArrayList<>();
            byte[] info = HexUtil.hexStringToBytes(data);

            // Reads 4-byte groups of id, height, age and sex, stopping at the first id of 0. The
            // bound length - 4 leaves the final group unread, so 12 bytes yield at most the groups
            // at 0 and 4.
            for (int i = 0; i < info.length - 4; i += 4) {
                BUserInfo userInfo = new BUserInfo();
                int id = HexUtil.byteArrayToInt(info[i]);
                if(id == 0){
                    break;
                }else {
                    int height = HexUtil.byteArrayToInt(info[i+1]);
                    int age = HexUtil.byteArrayToInt(info[i+2]);
                    int sex = HexUtil.byteArrayToInt(info[i+3]);
                    userInfo.setId(id);
                    userInfo.setHeight(height);
                    userInfo.setAge(age);
                    userInfo.setSex(sex);
                    userInfos.add(userInfo);
                }
            }
            // Returns an empty list, not null, when no group is read; null comes back only for
            // null input.
            return userInfos;
        }
        return null;
    }

    /**
     * 2.6 获取设备时间
     */
    public static int protocol_2_6_getDeviceTime(String value) {

        if (value != null) {
            String function = value.replace(" ", "").substring(0, 6);
            byte[] data = HexUtil.hexStringToBytes(value);
            boolean functionNumber = "FD0806".equalsIgnoreCase(function);
            // The device time is bytes 3 to 6 of an 8-byte FD0806 packet; anything else returns 0.
            if (data.length == 8 && functionNumber) {
                return (HexUtil.byteArrayToInt(data[3], data[4],data[5],data[6]));
            }
        }
        return 0;
    }

    /**
     * 2.7 历史数据
     */
    public static BHistoryDataInfo protocol_2_7_getHistoryData(String data) {

        if (data != null) {
            BHistoryDataInfo historyData = new BHistoryDataInfo();

            byte[] transArr = HexUtil.hexStringToBytes(data);
            Log.e(TAG, transArr.length+"");

            // Four timestamp bytes precede the 21-byte body payload. A 23- or 24-byte array passes
            // this check but leaves protocol_2_3_getFatInfo too few bytes, so historyData becomes
            // null.
            if(transArr.length < 23){
                return null;
            }

            long time = HexUtil.byteArrayToLong(transArr[0], transArr[1], transArr[2], transArr[3]);
            // The offset from TimeUtils.getTimeZoneForSecond() is subtracted in seconds, before
            // the value is multiplied by 1000 for Time.
            time = time - TimeUtils.getTimeZoneForSecond();
            historyData.setHistoryTime(new Time(time*1000L));

            data = data.replace(" ", "");
            // Drops the 8 hex characters of the timestamp, so protocol_2_3_getFatInfo sees its
            // payload starting at byte 0.
            data = data.substring(8);
            Log.e(TAG, data.length()+"");
            BUserFatInfo fatInfo = protocol_2_3_getFatInfo(data);
            historyData.setHistoryData(fatInfo);
            return historyData;
        }
        return null;
    }


    /**
     * 2.8.1 获取秤状态，和秤的返回码
     * @return 0：AD故障 1 ；BIA模块故障; 2 ：脂肪计算故障; 3 ：休眠故障; 4 ：称不稳定; 5 ：称溢出；
     * 6（2），7（3)：重复的命令；8（4） 0:存储空间 1:元素过多 2:长度 3:元素值 4:历史数据 5:应答
     */
    public static int protocol_2_8_1_getErrorCode(String data) {

        int code  = -1;
        String startWith = "FD0563";
        // The length check runs before spaces are removed, and this prefix match is
        // case-sensitive, so lowercase hex returns -1. The code is byte 3.
        if (data != null && data.length() > 8) {
            String str = data.replace(" ", "");
            if(str.startsWith(startWith)){
                byte[] val = HexUtil.hexStringToBytes(data);
                code = HexUtil.byteArrayToInt(val[3]);
                return code;
            }else {
                return code;
            }
        }
        return code;
    }

    /**
     * 2.9 获取设备的响应码
     * 00 表示请求正常提交；
     * 01 表示该功能不支持；、
     * 03 表示设备存储空间满，历史数据还没有读完；
     * 04 表示设备没有新的历史数据需要发送；/命令正常，但告知没有数据
     * 05 表示数据格式非法，数据未保存；
     * 06 表示设备在 Sleep 模式下命令，无应答；
     */
    public static int protocol_2_2_9_getDeviceResponse(String data) {

        int code = -1;

        // The prefix is matched in either case, so uppercase hex, as the other packets come,
        // is read too.
        String startWith = "fd0564";
        if (data != null && data.length() > 8) {
            String str = data.replace(" ", "");
            // Returns -1 for null, short or non-matching input; otherwise byte 3 is the response
            // code.
            if(str.toLowerCase().startsWith(startWith)){
                byte[] val = HexUtil.hexStringToBytes(data);
                code = HexUtil.byteArrayToInt(val[3]);
                return code;
            }else {
                return code;
            }
        }
        return code;
    }

    /**
     * 设置单位
     * @param unit 单位
     */
    public static byte[] setDeviceUnit(int unit) {
        // Unlike the protocol_1_x builders, this method and the two below return a bare 2-byte
        // payload with no 0xFE header or final byte.
        byte[] data=new byte[2];
        data[0] = 0x08;
        data[1] = HexUtil.intToByteArray(unit)[3];
        return data;
    }

    /**
     * set Weight Mode: 模式值放在首字节，第二字节为 0x00
     */
    public static byte[] setWeightMode(int model) {
        byte[] data=new byte[2];
        data[0] = HexUtil.intToByteArray(model)[3];
        data[1] = 0x00;
        return data;
    }

    /**
     * 获取历史数据
     */
    public static byte[] historyBytes() {
        byte[] data=new byte[2];
        data[0] = 0x04;
        data[1] = 0x00;
        return data;
    }

}
