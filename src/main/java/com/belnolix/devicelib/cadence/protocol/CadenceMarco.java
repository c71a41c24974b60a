/*
 * Groups the command IDs and keys that tag cadence data exchanged with the app. CadenceProtocol
 * sends parsed packets under DOWNLOAD_CMDID with DOWNLOAD_RT_CADENCE_KEY.
 */
package com.belnolix.devicelib.cadence.protocol;

/**
 * 类名称: CadenceMarco
 * 功能描述: 踏频数据
 */
public class CadenceMarco {

    /**
     * 功能描述:与app的通讯命令
     */
    public  class CmdID {
        //写特征，上位机设置
        public static final int UPLOAD_SET_CMDID = 4001;
        //读特征,下位机上传
        public static final int DOWNLOAD_CMDID = 4002;
    }
    public class Key {

        //读特征字段要反馈的key
        /**
         * 踏频、轮速数据
         */
        public static final int DOWNLOAD_RT_CADENCE_KEY = 1;
    }
}
