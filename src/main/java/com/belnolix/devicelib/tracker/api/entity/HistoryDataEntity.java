/*
 * Groups the history records read from a device into four lists: sleep, steps, daily totals and
 * heart rate. The no-argument constructor starts with empty lists. The other constructor and the
 * setters keep whatever list references they are given. toString reports each list's size first
 * and then its contents.
 */
package com.belnolix.devicelib.tracker.api.entity;

import com.belnolix.devicelib.base.protocol.entity.DaysTotal;
import com.belnolix.devicelib.base.protocol.entity.HeartRateData;
import com.belnolix.devicelib.base.protocol.entity.SleepData;
import com.belnolix.devicelib.base.protocol.entity.StepData;

import java.util.ArrayList;
import java.util.List;

/**
 * The historical data model
 *
 */
public class HistoryDataEntity {
    /**
     * Initialised to empty lists so an entity built with the no-argument constructor can be read
     * and printed without null checks.
     */
    private List<SleepData> listsleep = new ArrayList<>();
    private List<StepData> liststep = new ArrayList<>();
    private List<DaysTotal> listdaysTotal = new ArrayList<>();
    private List<HeartRateData> listHeartRateData = new ArrayList<>();
    public HistoryDataEntity() {}
    /**
     * Stores the four given lists as they are, replacing the empty defaults; passing null leaves
     * that field null.
     */
    public HistoryDataEntity(List<SleepData> listsleep,
                             List<StepData> liststep,
                             List<DaysTotal> listdaysTotal,
                             List<HeartRateData> listHeartRateData){
        this.listsleep = listsleep;
        this.liststep  = liststep;
        this.listdaysTotal = listdaysTotal;
        this.listHeartRateData  = listHeartRateData;
    }

    public List<HeartRateData> getListHeartRateData() {
        return listHeartRateData;
    }

    public void setListHeartRateData(List<HeartRateData> listHeartRateData) {
        this.listHeartRateData = listHeartRateData;
    }

    public List<SleepData> getListsleep() {
        return listsleep;
    }

    public void setListsleep(List<SleepData> listsleep) {
        this.listsleep = listsleep;
    }

    public List<StepData> getListstep() {
        return liststep;
    }

    public void setListstep(List<StepData> liststep) {
        this.liststep = liststep;
    }

    public List<DaysTotal> getListdaysTotal() {
        return listdaysTotal;
    }

    public void setListdaysTotal(List<DaysTotal> listdaysTotal) {
        this.listdaysTotal = listdaysTotal;
    }

    /**
     * Calls size() on every list, so all four must be non-null; for example, two sleep and five
     * step records print as listsleep.size:2, liststep.size:5 before the full lists.
     */
    @Override
    public String toString() {
        return "HistoryDataEntity " +
                "listsleep.size:" + listsleep.size() +
                ", liststep.size:" + liststep.size() +
                ", listdaysTotal.size:" + listdaysTotal.size() +
                ", listHeartRateData.size:" + listHeartRateData.size()+
                "\n{" +
                "listsleep=" + listsleep +
                ", liststep=" + liststep +
                ", listdaysTotal=" + listdaysTotal +
                ", listHeartRateData=" + listHeartRateData +
                '}'+"\n";
    }
}
