/*
 * Holds an immutable queued command: all four fields are final and set only by the constructor.
 * The payload is typed as Object, so a consumer must tell its real type from cmdId and key before
 * casting. toString embeds the payload's own toString.
 */
package com.belnolix.devicelib.base.protocol.entity;

/**
 * One queued command for the device: cmd id, key and the payload to encode.
 */
public class CmdIdKeyObject {
    private final long taskId;
    private final int cmdId;
    private final int key;
    private final Object object;

    public CmdIdKeyObject(long taskId, int cmdId, int key, Object object) {
        this.taskId = taskId;
        this.cmdId = cmdId;
        this.key = key;
        this.object = object;
    }

    public long getTaskId() {
        return taskId;
    }

    public int getCmdId() {
        return cmdId;
    }

    public int getKey() {
        return key;
    }

    public Object getObject() {
        return object;
    }

    @Override
    public String toString() {
        return "CmdIdKeyObject{" +
                "taskId=" + taskId +
                ", cmdId=" + cmdId +
                ", key=" + key +
                ", object=" + object +
                '}';
    }
}
