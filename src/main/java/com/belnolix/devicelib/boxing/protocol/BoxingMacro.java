/*
 * Key constants selecting real-time punch, history punch and end-of-history records in the boxing
 * protocol.
 */
package com.belnolix.devicelib.boxing.protocol;

/**
 * 拳击相关常量
 */
public class BoxingMacro {
    public class DownloadKey{
        public static final int KEY_REAL_TIME_FIST_INFO = 0x03;
        public static final int KEY_HISTORY_FIST_INFO = 0x0b;
        public static final int DOWNLOAD_NRT_END_KEY = 255;
    }
}
