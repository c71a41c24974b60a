/*
 * Adds two flags to DataContainer for incoming data: whether the buffered bytes are ready to be
 * parsed and stored, and whether non-real-time transfer has ended. resetContainer clears both
 * flags and the inherited byte list, so one container can be reused for the next transfer.
 */
package com.belnolix.devicelib.base.protocol.entity;

public class ReceiveDataContainer extends DataContainer{

    /**
     * 数据是否可供解析存储
     */
    public boolean isDataAvailable = false;

    /**
     * 标记是否结束非实时模式
     */
    private boolean isNrtDataEnd = false;


    /**
     * 数据是否准备好解析存储
     *
     * @return
     */
    public boolean isDataAvailable() {
        return isDataAvailable;
    }

    /**
     * 是否非实时数据结束
     *
     * @return
     */
    public boolean isNrtDataEnd() {
        return isNrtDataEnd;
    }


    /**
     * 重置容器
     */
    public void resetContainer() {
        isDataAvailable = false;
        isNrtDataEnd = false;
        // Empties the byte list held by DataContainer, so no bytes from the previous transfer are
        // left in the container.
        super.getByteList().clear();
    }

    @Override
    public String toString() {
        return "ReceiveDataContainer{" +
                "isDataAvailable=" + isDataAvailable +
                ", isNrtDataEnd=" + isNrtDataEnd +
                '}';
    }

    /**
     * Writes the same public field that isDataAvailable() reads, so the field and this setter are
     * two routes to one value.
     */
    public void setAvailable(boolean available) {
        isDataAvailable = available;
    }

    public void setNrtDataEnd(boolean nrtDataEnd) {
        isNrtDataEnd = nrtDataEnd;
    }
}
