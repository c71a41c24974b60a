package com.belnolix.devicelib.base.protocol.interfaces;

/**
 * Hears the transport-layer version the device reports (cmd 5, key 1).
 */
public interface GetDeviceVersionCallback {
    /**
     * mac names the reporting device, since Array.transLayerVersion keeps only one value per
     * process.
     */
    void onGetDeviceVersion(String mac, int deviceVersion);
}
