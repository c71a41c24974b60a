package com.belnolix.devicelib.tracker.api.interfaces;

import com.belnolix.devicelib.tracker.api.entity.HistoryDataEntity;

/**
 * Only codes 7 to 10 are listed for onSynchStateChange. SYNCH_STATUS_NOT_SYNCH is -1 and is not
 * among them.
 */
public interface SynchHistoryDataCallBack {
    /**
     * Synchronization status
     * The notification synchronization state
     */
    int SYNCH_STATUS_NOT_SYNCH = -1;
    int SYNCH_STATUS_START = 7;
    int SYNCH_STATUS_SYNCHING = 8;
    int SYNCH_STATUS_SUCCESS = 9;
    int SYNCH_STATUS_FEILURE = 10;

    /**
     * Synchronization historical data state change
     * {@link SynchHistoryDataCallBack#SYNCH_STATUS_START}
     * {@link SynchHistoryDataCallBack#SYNCH_STATUS_SYNCHING}
     * {@link SynchHistoryDataCallBack#SYNCH_STATUS_SUCCESS}
     * {@link SynchHistoryDataCallBack#SYNCH_STATUS_FEILURE}
     *
     * @param code
     *          State code
     */
    void onSynchStateChange(int code);

    /**
     * Synchronous historical data
     *
     * @param data
     *          history data entity
     */
    void onSynchAllHistoryData(HistoryDataEntity data);
}
