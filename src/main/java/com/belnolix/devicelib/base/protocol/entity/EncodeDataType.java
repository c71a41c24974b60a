package com.belnolix.devicelib.base.protocol.entity;

import java.util.Arrays;

/**
 * Pairs a command byte array with a separate length value. The two are set independently, so
 * dataLegth is not computed from bytes.length and can differ from it.
 */
public class EncodeDataType {

    /** 数据长度 */
    private int dataLegth = 0;
    /** 发送命令的byte[] */
    private byte[] bytes = null;

    public EncodeDataType() {
    }

    /**
     * Stores the array reference without copying it, so later writes by the caller change these
     * bytes.
     */
    public EncodeDataType(int dataLegth, byte[] bytes) {
        this.dataLegth = dataLegth;
        this.bytes = bytes;
    }

    public byte[] getBytes() {
        return bytes;
    }

    public int getDataLegth() {
        return dataLegth;
    }

    public void setBytes(byte[] bytes) {
        this.bytes = bytes;
    }

    public void setDataLegth(int dataLegth) {
        this.dataLegth = dataLegth;
    }

    @Override
    public String toString() {
        // Arrays.toString prints null for a missing array, so a default instance shows
        // dataLegth=0, bytes=null.
        return "EncodeDataType{" +
                "dataLegth=" + dataLegth +
                ", bytes=" + Arrays.toString(bytes) +
                '}';
    }
}
