/*
 * Callback for history sync: onSynchStateChange reports a status code per device address, -1 for
 * not synced and 7 to 10 for start, in progress, success and failure, and onSynchAllHistoryData
 * delivers a HistoryDataEntity.
 */
package com.belnolix.devicelib.kettlebell.api.interfaces;

import com.belnolix.devicelib.kettlebell.api.entity.HistoryDataEntity;

public interface SynchHistoryDataCallBack {


	/**
	 * 未同步
	 */
	int SYNCH_STATUS_NOT_SYNCH = -1;
	// 开始同步数据 
	int SYNCH_STATUS_START = 7;
	// 同步数据中
	int SYNCH_STATUS_SYNCHING = 8;
	// 同步数据成功
	int SYNCH_STATUS_SUCCESS = 9;
	// 同步数据失败
	int SYNCH_STATUS_FEILURE = 10;
	
	 public void onSynchStateChange(String address, int state);
	/**
	 * 从新上次历史数据时的回调
	 */
	public void onSynchAllHistoryData(String address, HistoryDataEntity historyDataEntity);
}
