/*
 * Holds the integer codes that tag timer events and BLE state changes. Each nested class is its
 * own numbering space, so equal values in different groups do not clash. The BleMsgWhat codes are
 * used as the main field of a timer event key, and BLE_BLEMSGWHAT_BORDER_VALUE splits them into
 * two sets. BleTimerUtil.stopProtocolTimer cancels only the timers whose main code is above that
 * border.
 */
package com.belnolix.devicelib.utils.timerEvent;

/**
 * 功    能：  定时管理 事件
 */
public class BleMarco {

    /**
     * 事件类型
     */
    public class BleMsgWhat {
        /**
         * Codes 23 to 29 are at or below the border of 30, so stopProtocolTimer(30) leaves timers
         * with these codes running.
         */
        public static final int BLE_SCAN_DEVICE_EVT = 23;
        public static final int BLE_AGAIN_RE_CONNECT_EVT = 24;
        public static final int BLE_DISCOVER_CHECK_RESULT_EVT = 25;
        public static final int BLE_INDICATE_CHANEL_EVT = 26;
        public static final int BLE_NOTIFY_CHANEL_EVT = 27;
        public static final int BLE_DISCOVER_SERVER_EVT = 28;
        public static final int BLE_RE_CONNECT_EVT = 29;
        /**
         * At 31 this is above the border of 30, so stopProtocolTimer(30) cancels any timer keyed
         * with it.
         */
        public static final int PROTOCOL_DATA_SEND_EVT = 31; // 协议包发送
    }

    /** 协议事件边界值 （大于此值 的事件类型 需要按通道类型清除） */
    public static final int BLE_BLEMSGWHAT_BORDER_VALUE = 30;

    /**
     * 扫描相关的事件
     */
    public class BleScanEvent {
        /**
         * Starts its own numbering at 1, so this group's values overlap the other nested groups.
         * They are told apart by the group they belong to, not by their value.
         */
        public static final int BLE_SCAN_TIMER_CLOSE_EVT = 1;
    }


    /**
     * 定时事件
     */
    public class ProtocolEvent {

        /**
         * The big-packet and small-packet resend events use separate codes, so they can be timed
         * and cancelled on their own.
         */
        public static final int PRTL_TRANSLAYER_BIG_PKT_SEND_AGAIN_EVT = 1;  // 大包发送
        public static final int PRTL_TRANSLAYER_SMALL_PKT_SEND_AGAIN_EVT = 2; // 小包发送
    }


    /**
     * 蓝牙状态事件
     */
    public class BleOpEvent {
        /**
         * A separate numbering space from 1 to 12 for BLE operation states. A value here is only
         * meaningful together with this group.
         */
        public static final int BLE_OP_SWITCHED_BY_SYSTEM_EVT = 1;
        public static final int BLE_OP_REQUEST_SWITCH_ON_BLE_EVT = 2;
        public static final int BLE_OP_SCANNED_DEV_EVT = 3;
        public static final int BLE_OP_STATUS_CONNECT_EVT = 4;
        public static final int BLE_OP_STATUS_DISCONNECT_EVT = 5;
        public static final int BLE_OP_STATUS_CLOSE_EVT = 6;
        public static final int BLE_OP_TO_DISCOVER_SEVER_EVT = 7;
        public static final int BLE_OP_DISCOVER_SEVER_EVT = 8;
        public static final int BLE_OP_OPEN_CHANNEL_EVT = 9;
        public static final int BLE_OP_CLOSE_CHANNEL_EVT = 10;
        public static final int BLE_OP_AGAIN_RE_CONNECT_EVT = 11;
        public static final int BLE_OP_CONNECT_CHECK_EVT = 12;
    }

    /**
     * 重连状态机状态
     */
    public class BleReConnectStatus {
        /**
         * Reconnect state-machine states, with zero as the idle state.
         */
        public static final int RE_CONN_OP_IDLE = 0;                // 空闲的
        public static final int RE_CONN_OP_START_SCANNING = 1;      // 开启扫描
        public static final int RE_CONN_OP_START_SCAN_COMPLETE = 2; // 开启扫描完毕
        public static final int RE_CONN_OP_DISCONNECT = 3;          // 开启断开连接
        public static final int RE_CONN_OP_CLOSE = 4;               // 开启关闭连接
        public static final int RE_CONN_OP_CONNECT = 5;             // 连接
        public static final int RE_CONN_DIRECT_CONNECT = 6;         // 直接连接
        /**
         * States 6 and 7 continue the sequence after CONNECT, so a check like "state >=
         * RE_CONN_OP_CONNECT" would also match them.
         */
        public static final int RE_CONN_RE_SCAN = 7;         // 重新扫描
    }
}
