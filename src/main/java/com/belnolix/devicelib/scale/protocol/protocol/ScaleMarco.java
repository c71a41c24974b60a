package com.belnolix.devicelib.scale.protocol.protocol;

/**
 * 体脂秤协议类型
 */
public class ScaleMarco {


    /**
     * 配置命令码
     */
    public class CmdID {
        /**
         * 上行:设置命令码
         */
        public final static int UPLOAD_SET_CMDID = 0X03E9;
        /**
         * 下行: 结果回应命令码
         */
        public final static int DOWNLOAD_SCALE_CMDID = 0X03EA;
        /**
         * 下行:应答命令码
         */
        public final static int DOWNLOAD_RESPOSE_CMDID = 0X03EB;

    }



    /**
     * 配置码
     */
    public class Key {
        /**
         * 上行: 配置UTC时间
         */
        public final static int UPLOAD_SET_UTC_KEY = 0x01;

        /**
         * 上行: 配置用户信息
         */
        public final static int UPLOAD_SYNCH_USERINFO_KEY = 0x02;

        /**
         * 上行: 配置设备参数
         */
        public final static int UPLOAD_SET_DEVICE_PARAM_KEY = 0x03;

        /**
         * 上行:获取设备信息
         */
        public final static int UPLOAD_GET_DEVICEINFO_KEY = 0x04;

        /**
         * 上行:编辑用户信息
         */
        public final static int UPLOAD_SET_USERINFO_KEY = 0x05;

        /**
         * 上行:设置工作模式
         */
        public final static int UPLOAD_SET_MODE_KEY = 0x28;

        /**
         * 上行: 获取秤端历史存储数据
         */
        public final static int UPLOAD_RNT_DATA_KEY = 0x29;

        /**
         * 上行:应答
         */
        public final static int UPLOAD_ACK_KEY = 0x64;

        /**
         * 下行:返回非稳定体重值
         */
        public final static int DOWNLOAD_ASTABLE_WEIGHT_KEY = 0X01;

        /**
         * 下行:返回稳定体重值
         */
        public final static int DOWNLOAD_WEIGHT_KEY = 0X02;

        /**
         * 下行:人体成分
         */
        public final static int DOWNLOAD_BODY_FAT_KEY = 0X03;

        /**
         * 下行:返回设备信息
         */
        public final static int DOWNLOAD_DEVICEINFO_KEY = 0X04;

        /**
         * 下行:返回设备中的一组用户信息
         */
        public final static int DOWNLOAD_USERINFO_KEY = 0X05;

        /**
         * 下行:返回设备时间
         */
        public final static int DOWNLOAD_DEVICE_TIME_KEY = 0X06;

        /**
         * 下行:获取秤端历史存储数据
         */
        public final static int DOWNLOAD_NRT_DATA_KEY = 0X07;

        /**
         * 下行:秤端出错状态码
         */
        public final static int DOWNLOAD_ERROR_KEY = 0X63;

        /**
         * 下行: 设备应答码
         */
        public final static int DOWNLOAD_ACK_KEY = 0x64;
    }

}
