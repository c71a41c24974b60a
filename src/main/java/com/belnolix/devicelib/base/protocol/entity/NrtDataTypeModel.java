/*
 * Holds the lists of non-real-time records taken from a device: file info, heart rate, sport type
 * counts, daily totals, sleep, steps and pure step history. The no-argument constructor starts
 * every list empty, so callers fill the model by adding to the lists the getters return. The
 * three-list constructor takes the caller's sleep, step and daily-total lists as they are and
 * starts the other lists empty. The pure step history list has a getter but no setter, and
 * toString leaves it out.
 */
package com.belnolix.devicelib.base.protocol.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: 非实时数据
 */
public class NrtDataTypeModel {

    //==========数据实体类==========//

    private List<FileInfo> listFileInfo;
    private List<HeartRateData> listHeartRateData;
    private List<SportTypeCntEntity> listSportTypeCntData;

    private List<DaysTotal> listdaysTotal;
    private List<SleepData> listsleep;
    private List<StepData> liststep;
    private List<PureStepHistoryData> pureStepHistoryDataList;

    //==========数据初始化==========//

    public NrtDataTypeModel() {
        listsleep = new ArrayList<>();
        liststep = new ArrayList<>();

        listdaysTotal = new ArrayList<>();
        listHeartRateData = new ArrayList<>();
        listSportTypeCntData = new ArrayList<>();
        listFileInfo = new ArrayList<>();
        pureStepHistoryDataList = new ArrayList<>();
    }

    /**
     * The three new lists made first are replaced at the end by the arguments, so the model shares
     * the caller's sleep, step and daily-total lists rather than copying them, and a null argument
     * stays null.
     */
    public NrtDataTypeModel(List<SleepData> listsleep, List<StepData> liststep, List<DaysTotal> listdaysTotal) {
        this.listsleep = new ArrayList<>();
        this.liststep = new ArrayList<>();

        this.listdaysTotal = new ArrayList<>();
        listHeartRateData = new ArrayList<>();
        listSportTypeCntData = new ArrayList<>();
        listFileInfo = new ArrayList<>();
        pureStepHistoryDataList = new ArrayList<>();
        this.listsleep = listsleep;
        this.liststep = liststep;
        this.listdaysTotal = listdaysTotal;
    }


    /**
     * Each getter returns the field itself, so adding to or clearing the returned list changes
     * this model directly.
     */
    public List<FileInfo> getListFileInfo() {
        return listFileInfo;
    }

    public List<HeartRateData> getListHeartRateData() {
        return listHeartRateData;
    }

    public List<SportTypeCntEntity> getListSportTypeCntData() {
        return listSportTypeCntData;
    }

    public List<DaysTotal> getListdaysTotal() {
        return listdaysTotal;
    }

    public List<SleepData> getListsleep() {
        return listsleep;
    }

    public List<StepData> getListstep() {
        return liststep;
    }

    public List<PureStepHistoryData> getPureStepHistoryDataList() {
        return pureStepHistoryDataList;
    }

    /**
     * Each setter swaps in the given list reference as is, with no copy and no null check.
     */
    public void setListFileInfo(List<FileInfo> listFileInfo) {
        this.listFileInfo = listFileInfo;
    }

    public void setListHeartRateData(List<HeartRateData> listHeartRateData) {
        this.listHeartRateData = listHeartRateData;
    }

    public void setListSportTypeCntData(List<SportTypeCntEntity> listSportTypeCntData) {
        this.listSportTypeCntData = listSportTypeCntData;
    }

    public void setListdaysTotal(List<DaysTotal> listdaysTotal) {
        this.listdaysTotal = listdaysTotal;
    }

    public void setListsleep(List<SleepData> listsleep) {
        this.listsleep = listsleep;
    }

    public void setListstep(List<StepData> liststep) {
        this.liststep = liststep;
    }

    @Override
    public String toString() {
        // Prints the six list sizes on one line and then their contents; size() is called on each
        // list, so any list that a setter or the constructor left null makes this throw
        // NullPointerException.
        return "NrtDataTypeModel" +
                " listsleep.size:" + listsleep.size() +
                ", liststep.size:" + liststep.size() +
                ", listdaysTotal.size:" + listdaysTotal.size() +
                ", listHeartRateData.size:" + listHeartRateData.size() +
                ", listSportTypeCntData.size:" + listSportTypeCntData.size() +
                ", listFileInfo.size:" + listFileInfo.size() + "\n" +
                "{" +
                "listsleep=" + listsleep +
                ", liststep=" + liststep +
                ", listdaysTotal=" + listdaysTotal +
                ", listHeartRateData=" + listHeartRateData +
                ", listSportTypeCntData=" + listSportTypeCntData +
                ", listFileInfo=" + listFileInfo
                + '}' + "\n";
    }
}
