package com.belnolix.devicelib.base.protocol.interfaces;

/**
 * Protocol type of a device: 1 = new app-layer protocol, 2 = old protocol.
 */
public interface ProtocolOperation {
    int getProtocolType();

    /**
     * This accepts any int, but only 1 and 2 carry a meaning.
     */
    void setProtocolType(int protocolType);
}
