/*
 * Keeps static, process-wide protocol state next to plain payload classes whose fields are all
 * public and mutable. Every protocol instance and every device reads and writes the same static
 * fields, so a report from one device replaces the values left by another. No access to them is
 * synchronised. The payload classes do no validation: each value is stored exactly as a caller or
 * decoder writes it.
 */
package com.belnolix.devicelib.base.protocol.entity;

/**
 * Process-wide protocol state and the payload structures of the new app-layer protocol.
 */
public class Array {

    /**
     * 设备支持类型 (cmd 3, key 1), as last reported by a device
     */
    public static DeviceSurport deviceSurport = new DeviceSurport();
    /**
     * 开关设置; its AlarmSetting bits persist between alarm calls
     */
    public static UploadCtrlSwitch ctrlSwitch = new UploadCtrlSwitch();
    /**
     * 传输层版本 (cmd 5, key 1)
     */
    public static int transLayerVersion;
    /**
     * 是否正在获取历史数据
     */
    public static boolean isGettingNrtData;
    /**
     * 旧手环总步数
     */
    public static int totaldata;
    /**
     * 旧手环总卡路里
     */
    public static int totalcalorie;

    /**
     * A nested holder, so the value is reached as Array.syncUtc.lastSyncUtc and is shared
     * process-wide like the outer statics.
     */
    public static class syncUtc {
        /**
         * Local-time seconds last sent with cmd 1, key 8
         */
        public static long lastSyncUtc;
    }

    /**
     * One shared instance lives in deviceSurport; a new report overwrites its fields rather than
     * adding a new object.
     */
    public static class DeviceSurport {
        public int RemindField;
        public int SaveDataField;
        public int BycicleField;
        public int HeartField;
        public int AntField;
    }

    /**
     * The totals mix types: steps are an int, while calorie and distance are floats.
     */
    public static class RtData {
        public int totalSteps;
        public float totalCalorie;
        public float totalDistance;
    }

    public static class RtStepFrequencyData {
        public int currentTotalSteps;
        public int stepFrequency;

        @Override
        public String toString() {
            return "RtStepFrequencyData{" +
                    "currentTotalSteps=" + currentTotalSteps +
                    ", stepFrequency=" + stepFrequency +
                    '}';
        }
    }

    /**
     * The static ctrlSwitch is the single shared instance, so changing one setting here leaves the
     * other fields as they were.
     */
    public static class UploadCtrlSwitch {
        public int MsgSetting;
        public int AlarmSetting;
        public int HealthSetting;
        public int RtDatSetting;
        public int HeartRateSetting;
        public int CameraSetting;
        public int PairSetting;

        @Override
        public String toString() {
            return "UploadCtrlSwitch{" +
                    "MsgSetting=" + MsgSetting +
                    ", AlarmSetting=" + AlarmSetting +
                    ", HealthSetting=" + HealthSetting +
                    ", RtDatSetting=" + RtDatSetting +
                    ", HeartRateSetting=" + HeartRateSetting +
                    ", CameraSetting=" + CameraSetting +
                    ", PairSetting=" + PairSetting +
                    '}';
        }
    }

    public static class UploadSettingAlarmTime {
        public boolean isAvailable;
        public int alarmSeq;
        public int alarmFormat;
        public int alarmTimeUtc;
        public int alarmTimeHH;
        public int alarmTimeMM;
        public int alarmTimeE;
        public int alarmContextLen;
        /**
         * A fixed 10-byte buffer is allocated with each instance, so a new object never has a null
         * context.
         */
        public byte[] alarmContext = new byte[10];
    }

    public static class UploadSettingHealthTime {
        public int startTimeHH1;
        public int startTimeMM1;
        public int EndTimeHH1;
        public int EndTimeMM1;
        public int startTimeHH2;
        public int startTimeMM2;
        public int EndTimeHH2;
        public int EndTimeMM2;
        /**
         * Holds two start/end windows as separate hour and minute fields, with one period shared
         * by both.
         */
        public int period;
    }

    public static class UserSleepInfo {
        public int enableAutoSleepWakeup;
        public int startDetectSleepHH;
        public int startDetectSleepMM;
        public int wdStopDetectSleepHH;
        public int wdStopDetectSleepMM;
        public int rdStopDetectSleepHH;
        public int rdStopDetectSleepMM;
        public int autoSleepNoMoveMinCntsThreshold;
        public int autoWakeupActiveIndexValThreshold;
    }

    public static class AndroidCallInfo {
        public int ctrlCode;
        public int phoneNumLen;
        /**
         * A fixed 15-byte buffer, of which toString reads only the first phoneNumLen bytes.
         */
        public byte[] phoneNumber = new byte[15];

        @Override
        public String toString() {
            return "AndroidCallInfo{" +
                    "ctrlCode=" + ctrlCode +
                    ", phoneNumLen=" + phoneNumLen +
                    ", phoneNumber=" + new String(phoneNumber, 0, phoneNumLen) +
                    '}';
        }
    }

    public static class AndroidMsgInfo {
        public int msgTotal;
        public int msgType;
        public int msgWhenHH;
        public int msgWhenMM;
        public int msgContxtLen;
        /**
         * A fixed 60-byte buffer is allocated per instance, whatever the message length.
         */
        public byte[] msgContxt = new byte[60];
    }

    public static class FileToDeleteInfo {
        public byte fileFlag;
        public byte fileNameLength;
        /**
         * Unlike the buffers above, this one starts as null and must be assigned before use.
         */
        public byte[] fileNameBytes;
    }
}
