package com.belnolix.devicelib.base.protocol.interfaces;

/**
 * Drops buffered history before a new history or file transfer.
 */
public interface ClearHistoryDataCallback {
    /**
     * BleDecodeData forwards all three arguments unchanged to its history decoder.
     */
    void onClearHistoryData(int cmdid, int key, Object object);
}
