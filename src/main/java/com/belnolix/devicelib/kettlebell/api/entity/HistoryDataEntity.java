/*
 * Wraps a list of sport-type count records in a mutable bean whose constructor, getter and setter
 * all share one field.
 */
package com.belnolix.devicelib.kettlebell.api.entity;

import com.belnolix.devicelib.base.protocol.entity.SportTypeCntEntity;

import java.util.List;

public class HistoryDataEntity {

    /**
     * Stored by reference, not copied, and stays null after the no-argument constructor until a
     * list is set.
     */
    private List<SportTypeCntEntity> listSportTypeCntData;

    public HistoryDataEntity() {
    }

    public HistoryDataEntity(List<SportTypeCntEntity> listSportTypeCntData) {
        this.listSportTypeCntData = listSportTypeCntData;
    }

    public List<SportTypeCntEntity> getListSportTypeCntData() {
        return listSportTypeCntData;
    }

    public void setListSportTypeCntData(List<SportTypeCntEntity> listSportTypeCntData) {
        this.listSportTypeCntData = listSportTypeCntData;
    }

    @Override
    public String toString() {
        // Prints the list through its own toString, or the word null when unset.
        return "HistoryDataEntity{" +
                "listSportTypeCntData=" + listSportTypeCntData +
                '}';
    }
}
