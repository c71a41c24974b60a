/*
 * Holds one decoded history record: a time taken from the record's first four bytes and the
 * body-composition data decoded from the bytes after them.
 * ScaleProtocolDecode.protocol_2_7_getHistoryData fills both fields.
 */
package com.belnolix.devicelib.scale.protocol.entity;

/**
 * 历史数据信息
 * <p>
 * {@link com.belnolix.devicelib.scale.protocol.protocol.ScaleProtocolDecode#protocol_2_7_getHistoryData(String)}
 */
public class BHistoryDataInfo {

    private Time historyTime;

    private BUserFatInfo historyData;

    public Time getHistoryTime() {
        return historyTime;
    }

    public void setHistoryTime(Time historyTime) {
        this.historyTime = historyTime;
    }

    public BUserFatInfo getHistoryData() {
        return historyData;
    }

    public void setHistoryData(BUserFatInfo historyData) {
        this.historyData = historyData;
    }

    @Override
    public String toString() {
        return "BHistoryDataInfo [historyTime=" + historyTime + ", historyData=" + historyData + "]";
    }

}
