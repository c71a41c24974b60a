package com.belnolix.devicelib.base.protocol.interfaces;

import java.util.UUID;

/**
 * Data passing between the controller side, the protocols and the managers.
 */
public interface ProtocolDataCallback {
    /**
     * Raw bytes that arrived on a characteristic of the device.
     */
    void onDeviceData(byte[] values, UUID characterUUID, String mac);

    /**
     * A decoded result: cmdid/key say what the object is.
     */
    void onAnalyzedData(String mac, int cmdid, int key, Object object);

    /**
     * A command for the device, to be encoded by the protocol.
     */
    void pushAPPDataToAnalyzer(int cmdid, int key, Object object);
}
