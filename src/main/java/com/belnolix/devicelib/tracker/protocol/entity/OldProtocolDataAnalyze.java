/*
 * Parses frames from a tracker that speaks the older protocol and answers them through
 * dataChangeCallBack, with replies built as byte arrays ending in a checksum. analyzeData picks a
 * branch from the low nibble of the first byte, and for history frames also from the low nibble of
 * the second byte. Depending on the branch it sends the user profile, local time or sleep
 * schedule, or an acknowledgement. Step and sleep history frames are buffered as hex strings
 * across calls until an end frame (type 6) hands them to AnalyzeFuntion and reports the result.
 * Real-time frames fill the shared rtData and are reported at once; the buffers are emptied only
 * by clearData.
 */
package com.belnolix.devicelib.tracker.protocol.entity;

import android.util.Log;

import com.belnolix.devicelib.base.control.interfaces.DataChangeCallBack;
import com.belnolix.devicelib.base.protocol.entity.Array;
import com.belnolix.devicelib.base.protocol.entity.DaysTotal;
import com.belnolix.devicelib.base.protocol.entity.NrtDataTypeModel;
import com.belnolix.devicelib.base.protocol.entity.SleepData;
import com.belnolix.devicelib.base.protocol.entity.StepData;
import com.belnolix.devicelib.base.protocol.interfaces.ProtocolDataCallback;
import com.belnolix.devicelib.tracker.api.entity.TrackerUser;
import com.belnolix.devicelib.tracker.api.entity.UserSleepTime;
import com.belnolix.devicelib.utils.BleConstanst;
import com.belnolix.devicelib.utils.HexUtil;
import com.belnolix.devicelib.utils.LogUtils;
import com.belnolix.devicelib.utils.Util;
import com.belnolix.devicelib.utils.Utils;
import com.belnolix.devicelib.utils.TimeUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 旧协议数据分发处理类
 * 本类定义了需要向设备发送的命令及数据解析。
 */
public class OldProtocolDataAnalyze {
    private final String TAG = OldProtocolDataAnalyze.class.getSimpleName();

    /**
     * Distance per step per unit of height, used only to derive rtData.totalDistance at the end of
     * analyzeData.
     */
    public static final float SETP_FACTOR = 0.414f;

    private DataChangeCallBack dataChangeCallBack;
    private ProtocolDataCallback protocolDataCallback;
    /**
     * Refreshed on every time-sync frame, so the value from construction is only a starting point.
     */
    private int zoneOffset = 0; //时区

    /**
     * One instance reused for every real-time report, so each onAnalyzedData call with type 1
     * receives the same object.
     */
    private Array.RtData rtData = new Array.RtData();

    /**
     * Hex strings of history frames, kept in arrival order across analyzeData calls until a type-6
     * frame parses them.
     */
    private List<String> stepDatas = new ArrayList<>();
    private List<String> sleepDatas = new ArrayList<>();

    private AnalyzeFuntion analyzeFunction = null;
    /**
     * Nothing else in this class empties the buffers, not even after a type-6 report, so history
     * from earlier syncs stays unless this is called.
     */
    public void clearData() {
        stepDatas.clear();
        sleepDatas.clear();
    }

    /**
     * @param dataChangeCallBack 数据提供者
     * @param protocolDataCallback 数据接收者
     */
    public OldProtocolDataAnalyze(DataChangeCallBack dataChangeCallBack,
                                  ProtocolDataCallback protocolDataCallback){
        this.dataChangeCallBack = dataChangeCallBack;
        this.protocolDataCallback = protocolDataCallback;

        // The zone offset with daylight saving, in seconds. For example, UTC+8 gives 28800.
        zoneOffset = TimeUtils.getZoneOffset();
        analyzeFunction = new AnalyzeFuntion();

    }

    /**
     * 分发解析设备发来的数据
     * @param data 设备响应数据
     */
    public void analyzeData(String mac, byte[] data, UserSleepTime sleepTime, TrackerUser user) {
        // Each if below tests the frame independently, and their type tests exclude each other, so
        // one frame takes at most one branch. The last test reads data[1] unless the first byte is
        // 0xD1, so frames need at least two bytes; the branches also read fixed offsets up to
        // data[13].
        String value = HexUtil.encodeHexStr(data);
        boolean flag = true;

        //1、数据交换命令
        if ((data[0] & 0xFF) == 0x01) {
            Log.i(TAG, "接收到数据 1  value==" + value);
            Log.e(TAG, "开始同步历史数据--------");
            String reply = "E1 00 03 4A 1E AA 14 01 00 27 10 42";
            byte[] data1 = Util.hexStringToByte(reply.replace(" ", ""));

            //设备开始同步数据，发送用户信息
            byte[] newdata = new byte[12];
            newdata[0] = (byte) 0xE1;

            newdata[1] = 0x00;
            int shuju = 0;

            int checksum = 0;
            int weight = (int) user.getWeight();
            Log.e("jj", "weight" + weight);
            // Weight is sent as a 16-bit big-endian value; age and height each get one byte, so
            // values above 255 keep only their low 8 bits.
            newdata[2] = (byte) (weight >> 8);
            newdata[3] = (byte) weight;

            int age = user.getAge();
            Log.e("jj", "age" + age);
            newdata[4] = (byte) age;

            int height = user.getHeight();
            Log.e("jj", "height" + height);
            newdata[5] = (byte) height;

            // Height integer-divided by 7, e.g. 170 gives 24.
            newdata[6] = (byte) (height / 7);

            int sex = user.getSex();
            Log.e("jj", "sex" + sex);
            if (sex == 1) {
                newdata[7] = 0x01;
            } else {
                newdata[7] = 0x00;
            }
            int goalWalk = user.getTarget();
            // The step goal goes out as 24 bits big-endian, e.g. 10000 becomes 00 27 10.
            newdata[8] = (byte) (goalWalk >> 16);
            newdata[9] = (byte) (goalWalk >> 8);
            newdata[10] = (byte) (goalWalk);

            //此处int转换
            for (int j = 0; j <= newdata.length - 2; j++) {
                shuju = newdata[j];
                if (shuju < 0) {
                    shuju = shuju + 256;
                }
                checksum += shuju;
            }
            newdata[newdata.length - 1] = (byte) (checksum & 0xFF);

            Log.e(TAG, "应答设备开始同步--------value==" + HexUtil.encodeHexStr(data1));
            Log.e(TAG, "当前线程===" + Thread.currentThread().getName()
                    + "    OldProtocolDataAnalyze");
            flag = dataChangeCallBack.onDataToDevice(newdata, "ID_FC00_FC21");
            Log.e(TAG, "同步用户信息===" + flag);

        }

        //2、同步UTC时间
        if ((data[0] & 0x0F) == 0x02) {
            Log.i(TAG, "接收到数据 2  value==" + value);
            int shuju = 0;
            int checksum = 0;
            Calendar calendar = Calendar.getInstance();
            // The device is sent local wall-clock seconds, not UTC: epoch seconds plus the zone
            // offset, read again here with daylight saving so that a zone change is followed.
            zoneOffset = TimeUtils.getZoneOffset();
            // Four big-endian bytes are cut from this value, e.g. 0x12345678 gives 12 34 56 78;
            // anything above 32 bits is lost when time4 is cast to a byte.
            long localTime = calendar.getTimeInMillis() / 1000 + zoneOffset;
            long time4 = localTime / 0x1000000;
            long time3 = localTime % 0x1000000 / 0x10000;
            long time2 = localTime % 0x10000 / 0x100;
            long time1 = localTime % 0x100;
            byte[] newdata = new byte[7];
            newdata[0] = (byte) 0xE2;
            newdata[1] = 0x01;
            newdata[2] = (byte) time4;
            newdata[3] = (byte) time3;
            newdata[4] = (byte) time2;
            newdata[5] = (byte) time1;
            //此处int转换
            for (int j = 0; j <= newdata.length - 2; j++) {
                shuju = newdata[j];
                if (shuju < 0) {
                    shuju = shuju + 256;
                }
                checksum += shuju;
            }
            newdata[newdata.length - 1] = (byte) (checksum & 0xFF);

            flag = dataChangeCallBack.onDataToDevice(newdata, "ID_FC00_FC21");
            Log.e(TAG, "同步UTC===" + flag);
            Log.e(TAG, "应答数据 2===" + flag);
        }

        //3、获取设备当前状态
        if ((data[0] & 0x0F) == 0x03) {
            Log.i(TAG, "接收到数据 3  value==" + value);

            int stepsHigh = data[5] & 0xFF;
            int stepsMid = data[6] & 0xFF;
            int stepsLow = data[7] & 0xFF;
            // Steps are 24-bit big-endian in bytes 5 to 7, e.g. 00 27 10 gives 10000; the result
            // goes to static fields of Array, not to rtData.
            Array.totaldata = (stepsLow) + (stepsMid << 8) + (stepsHigh << 16);//当前步数

            int calorieHigh = data[11] & 0xFF;
            int calorieMid = data[12] & 0xFF;
            int calorieLow = data[13] & 0xFF;
            // Integer division, so calorie tenths are truncated, e.g. 1234 becomes 123.
            Array.totalcalorie = ((calorieLow) + (calorieMid << 8) + (calorieHigh << 16)) / 10;//卡路里

            // A fixed acknowledgement whose sequence byte is always 02, whatever the incoming high
            // nibble; E0 + 02 + 00 gives the checksum E2.
            String reply = "E0 02 00 E2";
            byte[] data1 = Util.hexStringToByte(reply.replace(" ", ""));
            flag = dataChangeCallBack.onDataToDevice(data1, "ID_FC00_FC21");
            Log.e(TAG, "应答数据 3===" + flag);
        }

        //4、接收历史数据1-步数
        if (((data[0] & 0x0F) == 0x04) && ((data[1] & 0x0F) == 0x01)) {
            Log.i(TAG, "接收到数据 4和1  value==" + value);
            // Parts 1 and 2 are only buffered; part 3 is not added to the buffer and only triggers
            // the acknowledgement below.
            stepDatas.add(value);

        }
        //4、接收历史数据2-步数
        if (((data[0] & 0x0F) == 0x04) && ((data[1] & 0x0F) == 0x02)) {
            Log.i(TAG, "接收到数据 4和2  value==" + value);
            stepDatas.add(value);
        }
        //4、接收历史数据3-步数
        if (((data[0] & 0x0F) == 0x04) && ((data[1] & 0x0F) == 0x03)) {
            Log.i(TAG, "接收到数据 4和3  value==" + value);
            int shuju = 0;
            int checksum = 0;
            // The high nibble of the first byte is the frame sequence number, echoed back so the
            // device can match the acknowledgement.
            int first = (data[0] & 0xF0) >> 4;
            byte[] newdata1 = new byte[4];
            newdata1[0] = (byte) 0xE0;
            newdata1[1] = (byte) first;
            newdata1[2] = 0x00;

            //此处int转换
            for (int j = 0; j <= newdata1.length - 2; j++) {
                shuju = newdata1[j];
                if (shuju < 0) {
                    shuju = shuju + 256;
                }
                checksum += shuju;
            }

            newdata1[newdata1.length - 1] = (byte) (checksum & 0xFF);
            flag = dataChangeCallBack.onDataToDevice(newdata1, "ID_FC00_FC21");
            Log.e(TAG, "应答数据 4和3===" + flag);
        }

        //5、接收历史数据1-睡眠
        if (((data[0] & 0x0F) == 0x05) && ((data[1] & 0x0F) == 0x01)) {
            Log.i(TAG, "接收到数据 5和1  value==" + value);
            // Only part 1 of sleep history is buffered; part 3 below only gets an acknowledgement.
            sleepDatas.add(value);
        }
        //5、接收历史数据3-睡眠
        if (((data[0] & 0x0F) == 0x05) && ((data[1] & 0x0F) == 0x03)) {
            Log.i(TAG, "接收到数据 5和3  value==" + value);
            int shuju = 0;
            int checksum = 0;
            int first = (data[0] & 0xF0) >> 4;
            byte[] newdata1 = new byte[4];
            newdata1[0] = (byte) 0xE0;
            newdata1[1] = (byte) first;
            newdata1[2] = 0x00;

            //此处int转换
            for (int j = 0; j <= newdata1.length - 2; j++) {
                shuju = newdata1[j];
                if (shuju < 0) {
                    shuju = shuju + 256;
                }
                checksum += shuju;
            }

            newdata1[newdata1.length - 1] = (byte) (checksum & 0xFF);
            flag = dataChangeCallBack.onDataToDevice(newdata1, "ID_FC00_FC21");
            Log.e(TAG, "应答数据 5和3===" + flag);
        }

        //7、设置定时提醒和睡眠时间
        if ((data[0] & 0x0F) == 0x07) {
            Log.i(TAG, "接收到数据 7  value==" + value);
            int bb = data[2];
            int cc = data[3];

            int ee = data[4];
            int ff = data[5];

            int rr = data[6];
            int tt = data[7];

            int shuju = 0;
            int checksum = 0;
            int first = (data[0] & 0xF0) >> 4;
            byte[] newdata1 = new byte[20];
            newdata1[0] = (byte) 0xE4; //帧头
            newdata1[1] = (byte) first; //帧序号
            newdata1[2] = 0x01; //定时项目

            // Defaults used when no UserSleepTime is given; each value must be in HH:MM form,
            // because hours and minutes are read from fixed positions 0-2 and 3-5.
            String start = "21:30";
            String peaceend = "08:00";
            String weekend = "09:30";

            if (sleepTime != null){
                start = sleepTime.getStartTime();
                peaceend = sleepTime.getNormalGetUpTime();
                weekend = sleepTime.getWeekGetUpTime();
            }

            // A string shorter than five characters or containing non-digits at those positions
            // makes substring or parseInt throw, and no reply is sent.
            int starthour = Integer.parseInt(start.substring(0, 2));
            int startmin = Integer.parseInt(start.substring(3, 5));
            newdata1[3] = (byte) starthour; //开始睡眠时间
            newdata1[4] = (byte) startmin;

            int pendhour = Integer.parseInt(peaceend.substring(0, 2));
            int pendrtmin = Integer.parseInt(peaceend.substring(3, 5));
            newdata1[5] = (byte) pendhour;
            newdata1[6] = (byte) pendrtmin; //平时结束睡眠时间

            int wendhour = Integer.parseInt(weekend.substring(0, 2));
            int wendrtmin = Integer.parseInt(weekend.substring(3, 5));
            newdata1[7] = (byte) wendhour;
            newdata1[8] = (byte) wendrtmin; //周末结束睡眠时间

            // Fixed reminder bytes sent unchanged on every reply; bytes 13 to 18 are zero padding
            // up to the 20-byte frame.
            newdata1[9] = (byte) 0x0A;
            newdata1[10] = (byte) 0x28;
            newdata1[11] = (byte) 0x08;
            newdata1[12] = (byte) 0x30;

            newdata1[13] = (byte) 0x00;
            newdata1[14] = (byte) 0x00;
            newdata1[15] = (byte) 0x00;
            newdata1[16] = (byte) 0x00;
            newdata1[17] = (byte) 0x00;
            newdata1[18] = (byte) 0x00;

            //此处int转换
            for (int j = 0; j <= newdata1.length - 2; j++) {
                shuju = newdata1[j];
                if (shuju < 0) {
                    shuju = shuju + 256;
                }
                checksum += shuju;
            }

            newdata1[newdata1.length - 1] = (byte) (checksum & 0xFF);
            flag = dataChangeCallBack.onDataToDevice(newdata1, "ID_FC00_FC21");
            Log.e(TAG, "应答数据 7===" + flag);
        }

        //6、结束设备历史数据（结束同步数据）
        if ((data[0] & 0x0F) == 0x06) {
            Log.i(TAG, "接收到数据 6 value==" + value);
            Log.e(TAG, "结束同步历史数据--------");

            int shuju = 0;
            int checksum = 0;
            int first = (data[0] & 0xF0) >> 4;
            byte[] newdata1 = new byte[4];
            newdata1[0] = (byte) 0xE0;
            newdata1[1] = (byte) first;
            newdata1[2] = 0x00;

            //此处int转换
            for (int j = 0; j <= newdata1.length - 2; j++) {
                shuju = newdata1[j];
                if (shuju < 0) {
                    shuju = shuju + 256;
                }
                checksum += shuju;
            }

            newdata1[newdata1.length - 1] = (byte) (checksum & 0xFF);
            flag = dataChangeCallBack.onDataToDevice(newdata1, "ID_FC00_FC21");

            /***历史数据同步完成，开始进行数据解析***/
            LogUtils.i(TAG, BleConstanst.SDK_PROTOCOL, "旧手环同步历史数据完成，开始解析数据");
            LogUtils.e(TAG, BleConstanst.SDK_PROTOCOL, "stepDatas==" + stepDatas.toString());
            LogUtils.e(TAG, BleConstanst.SDK_PROTOCOL, "sleepDatas==" + sleepDatas.toString());

            // Receives the whole buffers, which include any frames left from earlier syncs if
            // clearData was not called.
            List<StepData> analyzeStepData = analyzeFunction.analyzeStepData(stepDatas);
            List<SleepData> analyzeSleepData = analyzeFunction.analyzeSleepData(sleepDatas);
            // The days-total list is always empty here; only step and sleep results carry data.
            List<DaysTotal> listdaysTotal = new ArrayList<>();
            NrtDataTypeModel nrtDataTypeModel = new NrtDataTypeModel(
                    analyzeSleepData, analyzeStepData, listdaysTotal);

            LogUtils.i(TAG, BleConstanst.SDK_PROTOCOL, "旧手环历史数据解析完成----");
            // Reported as data type 4 with 0xFF as the second argument.
            protocolDataCallback.onAnalyzedData(mac, 4, 0xFF, nrtDataTypeModel);
        }

        //上报当前数据
        if (  (((data[0] & 0xFF) == 0xD1) || ((data[1] & 0xFF) == 0x0C) )
           && (((data[0] & 0xFF) == 0xD1) || ((data[1] & 0xFF) == 0x10) )
           && (((data[0] & 0xFF) == 0xD1) || ((data[1] & 0xFF) == 0x0D) || ((data[2] & 0xFF) == 0x01) )  )
         {
            int stepsHigh = data[2] & 0xFF;
            int stepsMid = data[3] & 0xFF;
            int stepsLow = data[4] & 0xFF;
            // Real-time layout is offset from the type-3 frame: steps are in bytes 2 to 4 and
            // calories in bytes 8 to 10, both 24-bit big-endian.
            rtData.totalSteps = (stepsLow) + (stepsMid << 8) + (stepsHigh << 16);//当前步数

            int calorieHigh = data[8] & 0xFF;
            int calorieMid = data[9] & 0xFF;
            int calorieLow = data[10] & 0xFF;

            // The float cast happens before division, so tenths are kept here, e.g. 1234 gives
            // 123.4, unlike Array.totalcalorie above.
            rtData.totalCalorie = (float) ((calorieLow) + (calorieMid << 8) + (calorieHigh << 16)) / 10;//卡路里
            float notifyDistance = rtData.totalSteps * user.getHeight() * SETP_FACTOR;
            // Example: 10000 steps with height 170 gives 703800 here and 7.038 after dividing by
            // 100000, which getReservedDecimal then cuts to two decimals.
            rtData.totalDistance = (float) Utils.getReservedDecimal(notifyDistance/100000,2);
            protocolDataCallback.onAnalyzedData(mac, 1, 1, rtData);
        }
    }

}
