/*
 * Adds two flags to DataContainer for outgoing data: whether the data is non-real-time and whether
 * the device must answer it. Both start false, and only their setters change them.
 */
package com.belnolix.devicelib.base.protocol.entity;

public class SendDataContainer extends DataContainer{

    /**
     * 判断当前数据是否是非实时数据
     */
    private boolean isNrt = false;
    /**
     * 是否需要设备应答
     */
    private boolean isNeedAck = false;

    public SendDataContainer() {

    }

    public boolean isNeedAck() {
        return isNeedAck;
    }

    public boolean isNrt() {
        return isNrt;
    }

    /**
     * 是否需要设备应答
     *
     * @param needAck true or false
     */
    public void setNeedAck(boolean needAck) {
        isNeedAck = needAck;
    }
    /**
     * Marks this outgoing data as non-real-time or not; isNrt() returns this value.
     */
    public void setNrt(boolean nrt) {
        isNrt = nrt;
    }

    @Override
    public String toString() {
        // Prints only the two flags and none of the inherited data.
        return "SendDataContainer{" +
                "isNrt=" + isNrt +
                ", isNeedAck=" + isNeedAck +
                '}';
    }
}
