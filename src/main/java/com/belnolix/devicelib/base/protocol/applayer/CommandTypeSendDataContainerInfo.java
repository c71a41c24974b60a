/*
 * Pairs a command type with the send container holding its bytes, forming one entry in the send
 * queue that AppLayerGroupData searches and drains.
 */
package com.belnolix.devicelib.base.protocol.applayer;

import com.belnolix.devicelib.base.protocol.entity.CommandType;
import com.belnolix.devicelib.base.protocol.entity.SendDataContainer;

public class CommandTypeSendDataContainerInfo {
    private CommandType commandType;

    private SendDataContainer sendDataContainer;

    /**
     * Both parts must be set; AppLayerGroupData neither appends to nor sends an entry that lacks
     * either one.
     */
    public boolean isValid() {
        return commandType != null && sendDataContainer != null;
    }

    public CommandType getCommandType() {
        return commandType;
    }

    public void setCommandType(CommandType commandType) {
        this.commandType = commandType;
    }

    public SendDataContainer getSendDataContainer() {
        return sendDataContainer;
    }

    public void setSendDataContainer(SendDataContainer sendDataContainer) {
        this.sendDataContainer = sendDataContainer;
    }

    @Override
    public String toString() {
        return "CommandTypeSendDataContainerInfo{" +
                "commandType=" + commandType +
                ", sendDataContainer=" + sendDataContainer +
                '}';
    }
}
