/*
 * Identifies one GATT characteristic by its service, characteristic and descriptor UUIDs, and
 * carries two open flags and an open counter alongside them. Both string constructors parse their
 * input at once, and the two-argument form supplies a standard descriptor. The no-argument form
 * leaves everything to the setters.
 */
package com.belnolix.devicelib.base.control.entity;

import java.util.UUID;

public class DeviceUUID {

    /**
     * None of these constants is read inside this class, and openCount has no bound enforced here.
     */
    public static final int REOPEN_MAX = 3;
    public static final int STATE_FAIL = 1;
    public static final int STATE_NO_EXECUTE = 4;
    public static final int STATE_NO_SERVICE = 3;
    public static final int STATE_SUCCESS = 2;
    /**
     * The standard Bluetooth Client Characteristic Configuration descriptor UUID.
     */
    public static final String DEFAULT_DESCRIPTORUUID = "00002902-0000-1000-8000-00805f9b34fb";

    private UUID characterUUID;
    private UUID descriptorUUID;
    private UUID serviceUUID;
    /**
     * These start false and 0, and change only through their setters.
     */
    private boolean isOpen = false;
    private boolean connectOpen = false;
    private int openCount = 0;


    public DeviceUUID(String serviceUUID, String characterUUID) {
        // Delegates so that every instance built from two strings gets the default descriptor
        // UUID.
        this(serviceUUID, characterUUID, DEFAULT_DESCRIPTORUUID);

    }

    public DeviceUUID(String serviceUUID, String characterUUID, String descriptorUUID) {
        // UUID.fromString throws IllegalArgumentException on a malformed string, so bad input
        // fails construction instead of leaving a partial object.
        this.serviceUUID = UUID.fromString(serviceUUID);
        this.characterUUID = UUID.fromString(characterUUID);
        this.descriptorUUID = UUID.fromString(descriptorUUID);
    }

    /**
     * All three UUIDs stay null until their setters are called.
     */
    public DeviceUUID() {
    }

    public UUID getCharacterUUID() {
        return characterUUID;
    }

    public UUID getDescriptorUUID() {
        return descriptorUUID;
    }

    public int getOpenCount() {
        return openCount;
    }

    public UUID getServiceUUID() {
        return serviceUUID;
    }

    public boolean isConnectOpen() {
        return connectOpen;
    }

    public boolean isOpen() {
        return isOpen;
    }

    public void setCharacterUUID(UUID characterUUID) {
        this.characterUUID = characterUUID;
    }

    public void setConnectOpen(boolean connectOpen) {
        this.connectOpen = connectOpen;
    }

    public void setDescriptorUUID(UUID descriptorUUID) {
        this.descriptorUUID = descriptorUUID;
    }

    public void setOpen(boolean open) {
        isOpen = open;
    }

    public void setOpenCount(int openCount) {
        this.openCount = openCount;
    }

    public void setServiceUUID(UUID serviceUUID) {
        this.serviceUUID = serviceUUID;
    }

    @Override
    public String toString() {
        // Leaves out the descriptor UUID and the open state, so two instances that print the same
        // can still differ.
        return "DeviceUUID{" +
                "serviceUUID=" + serviceUUID +
                ", characterUUID=" + characterUUID +
                '}';
    }
}
