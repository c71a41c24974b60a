/*
 * Holds one batch of synced history: step records and heart-rate records, each in its own list.
 * Both lists start empty; the two-argument constructor and the setters store the caller's list
 * references as given, and the getters return those same lists, so changes a caller makes to them
 * show up here. toString prints both sizes and then both lists, so both lists must be non-null
 * when it is called.
 */
package com.belnolix.devicelib.armband.api.entity;

import com.belnolix.devicelib.base.protocol.entity.HeartRateData;
import com.belnolix.devicelib.base.protocol.entity.PureStepHistoryData;

import java.util.ArrayList;
import java.util.List;

/**
 * description 同步的历史数据实体类
 */
public class HistoryDataEntity {

    //计步历史数据列表
    private List<PureStepHistoryData> pureStepHistoryDataList = new ArrayList<>();
    //心率历史数据列表
    private List<HeartRateData> listHeartRateData = new ArrayList<>();

    public HistoryDataEntity() {
    }

    /**
     * Keeps the given list references rather than copying them. A null argument replaces the
     * default empty list.
     */
    public HistoryDataEntity(List<PureStepHistoryData> pureStepHistoryDataList, List<HeartRateData> listHeartRateData) {
        this.pureStepHistoryDataList = pureStepHistoryDataList;
        this.listHeartRateData = listHeartRateData;
    }

    public List<PureStepHistoryData> getPureStepHistoryDataList() {
        return pureStepHistoryDataList;
    }

    public void setPureStepHistoryDataList(List<PureStepHistoryData> pureStepHistoryDataList) {
        this.pureStepHistoryDataList = pureStepHistoryDataList;
    }

    public List<HeartRateData> getListHeartRateData() {
        return listHeartRateData;
    }

    public void setListHeartRateData(List<HeartRateData> listHeartRateData) {
        this.listHeartRateData = listHeartRateData;
    }

    @Override
    public String toString() {
        // The size() calls fail on a null list, so this relies on neither field having been set to
        // null.
        return "NrtDataTypeModel " + "pureStepHistoryDataList.size:" + pureStepHistoryDataList.size()
                + ", listHeartRateData.size:" + listHeartRateData.size()
                + " data:\n{pureStepHistoryDataList=" + pureStepHistoryDataList + ", listHeartRateData=" + listHeartRateData + '}' + "\n";
    }
}
