/*
 * Callback for history sync: one method reports status changes using the constants below, and the
 * other delivers the full list of punch records gathered for a device.
 */
package com.belnolix.devicelib.boxing.api.interfaces;

import com.belnolix.devicelib.boxing.protocol.entity.FistInfoBase;

import java.util.List;

public interface SynchHistoryDataCallBack {
    int SYNCH_STATUS_NOT_SYNCH = -1;
    int SYNCH_STATUS_START = 7;
    int SYNCH_STATUS_SYNCHING = 8;
    int SYNCH_STATUS_SUCCESS  = 9;
    int SYNCH_STATUS_FEILURE = 10;

    /**
     * 同步状态改变
     * @param mac
     * @param synchState
     */
    void onSynchStateChange(String mac, int synchState);

    /**
     * 获取所有同步数据
     * @param mac
     * @param fistInfoList
     */
    void onSynchAllHistoryData(String mac, List<FistInfoBase> fistInfoList);
}
