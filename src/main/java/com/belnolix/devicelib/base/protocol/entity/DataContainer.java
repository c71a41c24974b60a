package com.belnolix.devicelib.base.protocol.entity;

import com.belnolix.devicelib.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Bytes of one packet on its way between the app layer and the transport layer, tied to one device.
 */
public class DataContainer {
    private final List<Byte> byteList = new ArrayList<>();
    private String mac;

    /**
     * This returns the live list and not a copy, so callers append to the container directly.
     */
    public List<Byte> getByteList() {
        return byteList;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    /**
     * The first valid MAC binds the container, as BleDecodeNrtData.checkMac does: after a link drop
     * the protocol is rebuilt without the target MAC and the automatic reconnect does not set it
     * again. Later data must match it, case-insensitively.
     */
    public boolean checkMac(String mac) {
        if (this.mac == null) {
            boolean ret = Utils.isMac(mac);
            if (ret) {
                setMac(mac);
            }
            return ret;
        }
        return this.mac.equalsIgnoreCase(mac);
    }

    /**
     * Only the bytes are cleared. The bound MAC stays, so the container keeps accepting only its
     * first device.
     */
    public void resetContainer() {
        byteList.clear();
    }
}
