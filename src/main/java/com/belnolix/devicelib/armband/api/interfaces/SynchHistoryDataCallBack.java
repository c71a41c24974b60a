package com.belnolix.devicelib.armband.api.interfaces;

import com.belnolix.devicelib.armband.api.entity.HistoryDataEntity;

/**
 * fun:同步历史数据回调
 */
public interface SynchHistoryDataCallBack {

    //未同步
    int SYNCH_STATUS_NOT_SYNCH = -1;

    //开始同步
    int SYNCH_STATUS_START = 7;
    //正在同步
    int SYNCH_STATUS_SYNCHING = 8;
    //同步完成
    int SYNCH_STATUS_SUCCESS = 9;
    //同步失败
    int SYNCH_STATUS_FEILURE = 10;

    /**
     * 同步状态变更
     *
     * @param synchronizStatus 同步状态
     */
    void onSynchStateChange(int synchronizStatus);


    /**
     * 同步所有历史数据
     *
     * @param nrtDataTypeModel 历史数据（步数、心率）
     */
    void onSynchAllHistoryData(HistoryDataEntity nrtDataTypeModel);

}
