/*
 * Holds the command ID and keys that tag parsed heart-rate data; the manager routes DOWNLOAD_CMDID
 * with key 1 to real-time listeners and with key 2 to history listeners.
 */
package com.belnolix.devicelib.heartrate.protocol;

/**
 * 运动心率带常用命令码ID
 */

public class HRMonotorMarco {
    /**
     * 传输数据时分发使用的key
     */
    public class Key {
        public static final int DOWNLOAD_RT_HEARRATE_KEY = 1;//下载实时数据

        public static final int DOWNLOAD_NRT_HEARRATE_KEY = 2;//下载完成时的历史数据
    }

    /**
     * 常用命令码ID
     */
    public class CmdID {
        /**
         * 上传设置类数据命令码ID
         */
        public static final int UPLOAD_SET_CMDID = 2001;


        /**
         * 返回数据接口函数的命令ID
         */
        public static final int DOWNLOAD_CMDID = 2002;
    }
}
