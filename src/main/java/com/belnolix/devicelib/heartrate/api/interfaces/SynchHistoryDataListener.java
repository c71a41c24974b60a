package com.belnolix.devicelib.heartrate.api.interfaces;

import com.belnolix.devicelib.base.protocol.entity.RTHeartRate;

import java.util.List;

/**
 * 通知同步数据的进度接口
 */

public interface SynchHistoryDataListener {
    /**
     * Status codes passed to onSynchStateChange. HeartRateMonitorManager treats 7 and 8 together
     * as "sync running"; -1 is also its initial state.
     */
    int SYNCH_STATUS_NOT_SYNCH = -1;//-1 未开始同步
    int SYNCH_STATUS_START = 7;//7 开始同步
    int SYNCH_STATUS_SYNCHING = 8;//8 正在同步
    int SYNCH_STATUS_SUCCESS = 9;//9 同步历史数据成功
    int SYNCH_STATUS_FEILURE = 10;//10 同步失败

    /**
     * 同步进度状态
     * @param macAddress 设备mac地址
     * @param synchStatus 同步进度
     */
    void onSynchStateChange(String macAddress,int synchStatus);

    /**
     * 解析历史数据后返回
     * @param macAddress 设备mac地址
     * @param heartRateList 解析历史数据后得到的心率数据对象
     */
    void onGotAllHistoryData(String macAddress, List<RTHeartRate> heartRateList);
}
