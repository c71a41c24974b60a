/*
 * Holds the numeric constants of a device protocol, grouped into nested holder classes: header
 * values, command IDs, per-device command-ID bases, payload keys and message types. Every member
 * is a compile-time constant, so other classes reference it as ProtocolMarco.cmd.X without an
 * instance, and the compiler inlines its value. Upload and download values are numbered separately
 * and often repeat, so a value only has meaning together with its direction, command and key
 * group.
 */
package com.belnolix.devicelib.base.protocol.protocol;

/**
 * 协议相关公共参数，已知相关参数；
 */
public class ProtocolMarco
{
    /**
     * 协议版本及私有或公有号；
     */
    public class  HeadrTail{

        /**
         * Fixed protocol version byte; it equals the public-protocol value 0x10 named in the next
         * comment.
         */
        public final static int PROTOCOL_VERSION = 0x10;  //协议版本，固定
        public final static int UTILIZE_PRIVATE = 0x18;   //使用私有或公有整合，0x10-公有协议；0x18-私有数据；
    }

    /**
     * 命令字段
     */
    public class cmd{
        /**
         * Upload and download IDs both count up from 0x01, so the same number names different
         * commands depending on direction.
         */
        public final static int DOWNLOAD_RT_DATA_CMDID = 0x01;
        public final static int UPLOAD_SET_CMDID = 0x01;
        public final static int UPLOAD_ANDRIOD_MSG_CMDID = 0x02;
        public final static int DOWNLOAD_CTRL_CMDID = 0x02;
        public final static int UPLOAD_GET_RT_DAT_CMDID = 0x03;
        public final static int DOWNLOAD_GET_RT_DAT_CMDID =0x03;
        public final static int UPLOAD_GET_NRT_DAT_CMDID = 0x04;
        public final static int DOWNLOAD_GET_NRT_DAT_CMDID = 0x04;
        /**
         * Download 0x05–0x07 and upload 0x05–0x06 are separate command sets that share numbers.
         */
        public final static int DOWNLOAD_VSESION_CMDID = 0x05;
        public final static int UPLOAD_GET_SACLE_DAT_CMDID = 0x05;
        public final static int DOWNLOAD_SCALE_CMDID = 0x06;
        public final static int UPLOAD_GET_FILE_DATA_CMDID = 0x06;
        public final static int DOWNLOAD_FILE_DATA_CMDID = 0x07;
    }

    /**
     * 命令字偏移
     */
    public class MinCmdID{
        /**
         * These bases rise by exactly 1000 per entry in the order listed.
         */
        public final static int SCALE = 0x03E8;  //1000
        public final static int HRMonitor = 0x07D0;//2000
        public final static int JUMP = 0x0BB8;//3000
        public final static int CADENCE = 0x0FA0;//4000

    }
    /**
     * 数据区，Paykey keytype字段，
     */
    public class key{
        /**
         * 参数设置命令字即各参数key值
         */
        public final static int UPLOAD_SET_MESSAGE_REMIND_KEY = 0x01; //app向设备端推一条消息提醒
        /**
         * The set-parameter keys run from 0x01 to 0x12 with gaps.
         */
        public final static int UPLOAD_SET_ALARM_REMIND_KEY = 0x02;
        public final static int UPLOAD_SET_HEALTH_REMIND_KEY = 0x03;
        public final static int UPLOAD_SET_RT_DATA_REMIND_KEY = 0x04;
        public final static int UPLOAD_SET_ALARM_TIME_REMIND_KEY = 0x05;
        public final static int UPLOAD_SET_MOVE_TIME_KEY = 0x06;
        public final static int UPLOAD_SET_WATER_TIME_KEY = 0x07;
        public final static int UPLOAD_SET_UTC_KEY = 0x08;
        public final static int UPLOAD_SET_USERBODYINFO_KEY = 0x09;
        public final static int UPLOAD_SET_SLEEPINFO_KEY = 0x0A;
        /**
         * This key shares 0x04 with UPLOAD_SET_RT_DATA_REMIND_KEY, so a Java switch cannot list
         * both as case labels.
         */
        public final static int UPLOAD_SET_TIME_ZONE = 0x04;
        public final static int UPLOAD_SET_HEART_RATE_KEY = 0x0E;
        public final static int UPLOAD_SET_CAMERA_KEY = 0x0F;
        public final static int UPLOAD_SET_PAIR_KEY = 0x10;
        public final static int UPLOAD_SET_CONFIRM_PASSWORD_KEY = 0x11;
        public final static int UPLOAD_SET_SEND_PASSWORD_KEY = 0x12;



        /**
         *  未同步数据KEY值
         */
        public final static int UPLOAD_GET_NRT_ALL_DATA_KEY = 0x00;  //未同步所有数据
        /**
         * Keys 0x01–0x06 have the same values as download keys DOWNLOAD_NRT_SPORT_DATA_KEY and the
         * ones after it, except that heart-rate download data uses 0x02, 0x07 and 0x08.
         */
        public final static int UPLOAD_GET_NRT_SPORT_DATA_KEY = 0x01;
        public final static int UPLOAD_GET_NRT_HEART_DATA_KEY =  0x02;
        public final static int UPLOAD_GET_NRT_SPED_CAD_DATA_KEY = 0x03;
        public final static int UPLOAD_GET_NRT_TRAIN_DATA_KEY = 0x04;
        public final static int UPLOAD_GET_NRT_SLEEP_DATA_KEY = 0x05;
        public final static int UPLOAD_GET_NRT_ONEDAY_DATA_KEY = 0x06;

        /**
         * android端推送来电等消息
         */
        public final static int UPLOAD_ANDROID_CALL_KEY =  0x01;
        /**
         * Key numbering restarts at 0x01 in each group, so keys from different groups overlap.
         */
        public final static int UPLOAD_ANDROID_MESSAGE_KEY = 0x02;


        /**
         * 设备下发的控制命令KEY值
         */
        public final static int DOWNLOAD_CTRL_FINDPHONE_KEY = 0x01;
        public final static int DOWNLOAD_CTRL_TAKE_PICTURE_KEY = 0x02;
        public final static int DOWNLOAD_CTRL_PLAY_MUSIC_KEY = 0x03;

        /**
         * 获取实时数据及文件相关KEY值；
         */
        public final static int UPLOAD_GET_DEVICE_SUPPORT_KEY = 0x01;
        public final static int UPLOAD_GET_FILE_LIST_KEY = 0x01;
        public final static int UPLOAD_GET_SPECIFIED_FILE_KEY = 0x02;
        public final static int DOWNLOAD_DEVICE_SURPORT_KEY = 0x01;
        public final static int UPLOAD_DELETE_FILE = 0x03;

        /**
         *最上层返回数据，KEY值
         */
        public final static int DOWNLOAD_RT_DATA_KEY = 0x01;
        public final static int DOWNLOAD_FILE_LIST_DATA_KEY = 0x01;
        public final static int DOWNLOAD_FILE_DATA_KEY = 0x02;
        /**
         * Uses the same 0xFF end value as DOWNLOAD_NRT_END_KEY.
         */
        public final static int DOWNLOAD_FILE_DATA_END_KEY =  0xFF;

        /**
         * 实时数据中的KEY值
         */
        public final static int DOWNLOAD_RT_UNIVERSAL_HEART_RATE_KEY = -1;
        /**
         * DOWNLOAD_RT_UNIVERSAL_HEART_RATE_KEY is the only negative key: as an int it never equals
         * 0xFF (255), though a byte 0xFF read as signed is -1.
         */
        public final static int DOWNLOAD_RT_STEP_FREQUENCY_KEY = 0x02;


        /**
         *未同步数据返回KEY值；
         */
        public final static int DOWNLOAD_NRT_SPORT_DATA_KEY = 0x01;
        public final static int DOWNLOAD_NRT_SPD_CAD_DATA_KEY = 0x03;
        public final static int DOWNLOAD_NRT_TRAIN_DATA_KEY = 0x04;
        public final static int DOWNLOAD_NRT_SLEEP_DATA_KEY = 0x05;
        public final static int DOWNLOAD_NRT_ONEDAY_DATA_KEY = 0x06;
        public final static int DOWNLOAD_NRT_END_KEY = 0xFF;  //未同步数据完成；
        /**
         * Heart-rate keys are not in period order: 10 minutes uses 0x02, 5 seconds uses 0x07, and
         * the next key uses 0x08.
         */
        public final static int DOWNLOAD_NRT_HEART_DATA_PERIOD_5S_KEY = 0x07;
        public final static int DOWNLOAD_NRT_HEART_DATA_PERIOD_10_MIN_KEY = 0x02;
        public final static int DOWNLOAD_NRT_HEART_DATA_PERIOD_2S_MIN_KEY = 0x08;
        /**
         * Step and count keys continue at 0x09 and 0x0a, after the heart-rate keys.
         */
        public final static int DOWNLOAD_NRT_STEP_DATA_KEY = 0x09;
        public final static int DOWNLOAD_NRT_SORT_CNT_DATA_KEY = 0x0a;

        //传输层版本
        public final static int DOWNLOAD_TRANS_LAYER_VERSION_KEY = 0x01;
        /**
         * Download and upload last-sync-UTC keys both use 0x02.
         */
        public final static int DOWNLOAD_LAST_SYNC_UTC_KEY = 0x02;
        public final static int UPLOAD_GET_LAST_SYNC_UTC_KEY = 0x02;

        /**
         * 电子秤获取数据
         */
        public final static int UPLOAD_SACALE_SET_DATA_KEY = 0x01;  //电子秤请求数据
        /**
         * Real-time and non-real-time weight keys are 0x01 and 0x02, and the scale request key
         * also uses 0x01.
         */
        public final static int DOWNLOAD_SCALE_RT_WEIGHT_KEY = 0x01;
        public final static int DOWNLOAD_SCALE_NRT_WEIGHT_KEY = 0x02;
    }


    /**
     * 消息类型
     */
    public class MsgType
    {
        /**
         * Message type codes are contiguous from 0x00 to 0x08, with OTHER_TYPE last.
         */
        public final static int MISSEDCALL_TYPE = 0x00;
        public final static int EMAIL_TYPE = 0x01;
        public final static int SMS_TYPE = 0x02;
        public final static int WECHAT_TYPE = 0x03;
        public final static int QQ_TYPE = 0x04;
        public final static int SYKPE_TYPE = 0x05;
        public final static int WHATSAPP_TYPE = 0x06;
        public final static int FACEBOOK_TYPE = 0x07;
        public final static int OTHER_TYPE = 0x08;

    }

}
