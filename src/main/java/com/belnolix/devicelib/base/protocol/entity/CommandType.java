/*
 * Mutable value object that names one protocol command by container index, command ID and version.
 * equals and hashCode both use all three fields, so an instance used as a map key or set member
 * must not be changed by the setters after insertion.
 */
package com.belnolix.devicelib.base.protocol.entity;

/**
 * 
 * 命令参数类
 *
 */
public class CommandType {
    /** 容器类型，默认0x00 */
    private int containerIdx = 0;
    /** 命令ID */
    private byte cmdID;
    /** 当前版本 */
    private byte version;

    /**
     * Leaves containerIdx at its default 0 and cmdID and version at 0.
     */
    public CommandType() {
    }

    public CommandType(byte cmdID) {
        this.cmdID = cmdID;
    }

    /**
     * version stays 0 when omitted, so new CommandType(0, id) equals new CommandType(id).
     */
    public CommandType(int containerIdx, byte cmdID) {
        this.containerIdx = containerIdx;
        this.cmdID = cmdID;
    }

    public CommandType(int containerIdx, byte cmdID, byte version) {
        this.containerIdx = containerIdx;
        this.cmdID = cmdID;
        this.version = version;
    }

    public byte getCmdID() {
        return cmdID;
    }

    public int getContainerIdx() {
        return containerIdx;
    }

    public byte getVersion() {
        return version;
    }

    public void setCmdID(byte cmdID) {
        this.cmdID = cmdID;
    }

    public void setContainerIdx(int containerIdx) {
        this.containerIdx = containerIdx;
    }

    public void setVersion(byte version) {
        this.version = version;
    }

    @Override
    public String toString() {
        return "CommandType{" +
                "containerIdx=" + containerIdx +
                ", cmdID=" + cmdID +
                ", version=" + version +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The exact class comparison means a subclass instance never equals a CommandType.
        if (o == null || getClass() != o.getClass()) return false;

        CommandType that = (CommandType) o;
        return containerIdx == that.containerIdx &&
                cmdID == that.cmdID &&
                version == that.version;
    }

    @Override
    public int hashCode() {
        // The byte fields are widened with sign extension: containerIdx 1, cmdID 2, version 3
        // gives (1*31+2)*31+3 = 1026, and a cmdID of (byte)0x80 adds -128.
        int result = containerIdx;
        result = 31 * result + cmdID;
        result = 31 * result + version;
        return result;
    }

}
