/*
 * Groups outgoing application-layer commands into send containers and reassembles incoming packets
 * for decoding. On the send side, appLayerEncodeDat appends a command to a queued container of the
 * same command type when it still fits within 100 bytes, or otherwise queues a new container with
 * two reserved sequence bytes. getAppLayerData then takes containers first-in-first-out and stamps
 * the next sequence number into those bytes. On the receive side, callers fill the container from
 * getReceiveDataContainer and call parseReceiveData. It hands ordinary packets straight to
 * BleDecodeData but gathers commands 4 and 7 in a separate bulk buffer until the end packet
 * arrives.
 */
package com.belnolix.devicelib.base.protocol.applayer;

import android.util.Log;

import com.belnolix.devicelib.base.protocol.entity.CommandType;
import com.belnolix.devicelib.base.protocol.entity.ReceiveDataContainer;
import com.belnolix.devicelib.base.protocol.entity.SendDataContainer;
import com.belnolix.devicelib.base.protocol.interfaces.ClearHistoryDataCallback;
import com.belnolix.devicelib.base.protocol.protocol.BleDecodeData;
import com.belnolix.devicelib.utils.BleConstanst;
import com.belnolix.devicelib.utils.LogUtils;

import java.util.List;
import java.util.Vector;

public class AppLayerGroupData implements ClearHistoryDataCallback {

    private final static Object TAG = AppLayerGroupData.class.getSimpleName();

    /**
     * Byte offsets within a command: the command ID is at 0, the version at 1, and the ACK flag
     * byte at 3, whose low two bits are tested with ACK_MSK.
     */
    private final int CMDID_Pos = 0;
    private final int VERSION_Pos = 1;
    private final int ACK_Pos = 3;
    private final int PKT_SEQ_LEN = 2;
    private final int NO_NEED_ACK_MSK = 0;
    private final int CONFIRM_ACK_MSK = 1;
    private final int DATA_ACK_MSK = 2;
    private final int ACK_MSK = 3;

    /**
     * Caps a send container's total bytes, counting its two sequence bytes; appLayerEncodeDat
     * rejects commands longer than 100 - 4 + 2 = 98 bytes.
     */
    private final int CONTAINER_LEN_MAX = 100;
    private final int APP_LAYER_SEQ_LEN = 2;
    private final int APP_LAYER_HEADER_LEN = 4;

    private ParseRecieveDataCallback parseRecieveDataCallback = null;

    public interface ParseRecieveDataCallback {
        /**
         * 解析接收的APP层数据回调
         *
         * @param cmdid
         * @param key
         * @param object
         * @param mac
         */
        public void onParseRecieveData(String mac, int cmdid, int key, Object object);

        /**
         * 解析接收设备未定义的协议数据
         *
         * @param cmdid
         * @param key
         * @param value
         * @param mac
         */
        public void onParseReceiveUnknownData(String mac, int cmdid, int key, Object value);

        /**
         * 解析接收的数据
         *
         * @param mac
         */
        public void onParseRecieveDataComplete(String mac);
    }

    private final int APP_LAYER_CMDID_VERSION_LEN = 2;
    private final int APP_LAYER_KEY_Pos = 2;

    /**
     * Incremented before use in getAppLayerData, so the first container sent carries 2; reset does
     * not rewind it.
     */
    private int appLayerGroupDataSeq = 1;


    /**
     * First-in-first-out queue of pending send containers; index 0 is the next one handed out.
     */
    private Vector<CommandTypeSendDataContainerInfo> commandTypeSendDataContainerInfoVector = new Vector<>();

    private BleDecodeData bleDecodeData = null;

    public AppLayerGroupData() {
        bleDecodeData = new BleDecodeData();
    }


    /**
     * A new send task may start only once every queued container has been taken by getAppLayerData
     * or cleared by reset.
     */
    public boolean canCreateNewSendTask() {
        return commandTypeSendDataContainerInfoVector.isEmpty();
    }

    public void appLayerEncodeDat(byte[] src, int length) {
        CommandType commandType = new CommandType();
        Integer index = getContainerIndex(src[CMDID_Pos], src[VERSION_Pos], commandType, length);
        boolean isExist = (index != null);
        if (length > CONTAINER_LEN_MAX - APP_LAYER_HEADER_LEN + APP_LAYER_CMDID_VERSION_LEN) {
            LogUtils.e(TAG, BleConstanst.BLE_COMMUNICATION_DATA, " 长度超过最大值");
            return;
        }
        SendDataContainer sendDataContainer;
        if (isExist) {
            sendDataContainer = commandTypeSendDataContainerInfoVector.get(index).getSendDataContainer();
            // Starting at offset 2 drops the command ID and version, which the container already
            // holds from its first command, so only the rest is appended.
            for (int j = APP_LAYER_KEY_Pos; j < length; ++j) {
                sendDataContainer.getByteList().add(src[j]);
            }
            // The ACK need is sticky: once any merged command asks for an acknowledgement, the
            // whole container does.
            if (!sendDataContainer.isNeedAck() && (src[ACK_Pos] & ACK_MSK) != 0) {
                sendDataContainer.setNeedAck(true);
            }
        } else {

            sendDataContainer = new SendDataContainer();

            //记录包序列号
            sendDataContainer.getByteList().add((byte) 0);
            sendDataContainer.getByteList().add((byte) 0);

            for (int j = 0; j < length; ++j) {
                sendDataContainer.getByteList().add(src[j]);
            }

            CommandTypeSendDataContainerInfo commandTypeSendDataContainerInfo = new CommandTypeSendDataContainerInfo();

            commandTypeSendDataContainerInfo.setCommandType(commandType);

            commandTypeSendDataContainerInfo.setSendDataContainer(sendDataContainer);

            commandTypeSendDataContainerInfoVector.add(commandTypeSendDataContainerInfo);

            if ((src[ACK_Pos] & ACK_MSK) != 0) {
                sendDataContainer.setNeedAck(true);
            }
        }
    }

    /**
     * 查找同类命令且可追加数据的容器下标，未找到返回null
     */
    private Integer getContainerIndex(byte cmdid, int version, CommandType commandType, int length) {
        if (commandType == null) {
            return null;
        }
        commandType.setCmdID(cmdid);
        commandType.setVersion((byte) version);
        int i = 0;
        int size = commandTypeSendDataContainerInfoVector.size();
        // Returns the first entry whose command type equals the probe and whose current size plus
        // the new length stays within 100; for example, a 60-byte container accepts a 40-byte
        // command but not a 41-byte one.
        for (; i < size; ++i) {
            LogUtils.i(TAG, BleConstanst.BLE_APP_LAYER_GROUP, "  i==" + i + " cmdid==" + cmdid + "");
            commandType.setContainerIdx(i);
            CommandTypeSendDataContainerInfo commandTypeSendDataContainerInfo = commandTypeSendDataContainerInfoVector.get(i);
            if (commandTypeSendDataContainerInfo != null) {
                if (commandTypeSendDataContainerInfo.isValid()) {
                    if (commandType.equals(commandTypeSendDataContainerInfo.getCommandType())) {
                        SendDataContainer sendDataContainer = commandTypeSendDataContainerInfo.getSendDataContainer();
                        List<Byte> byteList = sendDataContainer.getByteList();
                        if (byteList != null) {
                            if (byteList.size() + length <= CONTAINER_LEN_MAX) {
                                LogUtils.i(TAG, BleConstanst.BLE_APP_LAYER_GROUP, " 发现容器 可以追加");
                                return i;
                            }
                        } else {
                            // An entry of the same type without a byte list ends the search, so
                            // entries after it are never considered.
                            break;
                        }
                    }
                }
            }
        }
        LogUtils.i(TAG, BleConstanst.BLE_APP_LAYER_GROUP, " 未发现容器");
        // After a full scan, i equals the queue size, which is the index a newly added container
        // will occupy.
        commandType.setContainerIdx(i);
        return null;
    }

    public SendDataContainer getAppLayerData() {
        if (commandTypeSendDataContainerInfoVector.isEmpty()) {
            return null;
        }

        CommandTypeSendDataContainerInfo commandTypeSendDataContainerInfo = commandTypeSendDataContainerInfoVector.get(0);
        if (commandTypeSendDataContainerInfo != null) {
            if (commandTypeSendDataContainerInfo.isValid()) {
                SendDataContainer sendDataContainer = commandTypeSendDataContainerInfo.getSendDataContainer();

                ++appLayerGroupDataSeq;

                for (int i = 0; i < PKT_SEQ_LEN; ++i) {
                    sendDataContainer.getByteList().remove(i);
                    // Writes the number big-endian over the two placeholders: i=0 stores seq>>8
                    // and i=1 stores seq, so 258 becomes 0x01, 0x02.
                    sendDataContainer.getByteList().add(i, (byte) (appLayerGroupDataSeq >> (PKT_SEQ_LEN - 1 - i) * 8));
                }
                // The container leaves the queue as it is returned, so each one is handed out
                // once.
                commandTypeSendDataContainerInfoVector.remove(0);
                return sendDataContainer;
            }
        }
        return null;
    }

    private ReceiveDataContainer receiveDataContainer = new ReceiveDataContainer();
    private ReceiveDataContainer receiveNrtDataContainer = new ReceiveDataContainer();

    @Override
    public void onClearHistoryData(int cmdid, int key, Object object) {
        if (receiveNrtDataContainer != null) {
            Log.i(TAG.toString(), "onClearHistoryData before clear history data Container size:" + receiveNrtDataContainer.getByteList().size());
            receiveNrtDataContainer.resetContainer();
            Log.i(TAG.toString(), "onClearHistoryData after clear history data Container size:" + receiveNrtDataContainer.getByteList().size());
        }
        if (bleDecodeData != null) {
            bleDecodeData.onClearHistoryData(cmdid, key, object);
        }
    }

    public ReceiveDataContainer getReceiveDataContainer() {
        synchronized (this) {
            return receiveDataContainer;
        }
    }

    public void parseReceiveData(String mac) {

        // Both containers must accept mac through checkMac; otherwise the packet is left unparsed.
        if (!receiveDataContainer.checkMac(mac) || !receiveNrtDataContainer.checkMac(mac)) {
            return;
        }
        List<Byte> valueList = receiveDataContainer.getByteList();
        // Commands 4 and 7 are treated as multi-packet bulk data and gathered in the bulk buffer
        // instead of being decoded packet by packet.
        if (valueList.get(0) == 4||valueList.get(0) == 7) {
            LogUtils.i(TAG,BleConstanst.BLE_COMMUNICATION_DATA,"大数据，存入容器"+valueList.toString());
            // Only the first packet keeps its two leading bytes; later packets have them stripped,
            // so the buffer holds one header followed by contiguous data.
            if (receiveNrtDataContainer.getByteList().size() != 0){
                valueList.remove(0);
                valueList.remove(0);
            }
            receiveNrtDataContainer.getByteList().addAll(valueList);
            // The bulk buffer is decoded when this packet is flagged as the end, but it is not
            // emptied here; onClearHistoryData or reset does that.
            if (receiveDataContainer.isNrtDataEnd()) {
                LogUtils.i(TAG,BleConstanst.BLE_COMMUNICATION_DATA,"大数据接收完毕"+receiveNrtDataContainer.getByteList().toString());
                bleDecodeData.decodeDeviceData(mac, receiveNrtDataContainer.getByteList(), receiveNrtDataContainer.getByteList().size(), true);
            }

            // The per-packet container is cleared for every bulk packet, and the completion
            // callback fires each time, not only at the end.
            receiveDataContainer.resetContainer();
            if (parseRecieveDataCallback != null) {
                parseRecieveDataCallback.onParseRecieveDataComplete(mac);
            }
            return;
        }
        // Other commands are decoded directly as a single packet, with the bulk flag false.
        bleDecodeData.decodeDeviceData(mac, valueList, valueList.size(), false);
        receiveDataContainer.resetContainer();
    }

    public void setParseRecieveDataCallback(ParseRecieveDataCallback parseRecieveDataCallback) {
        this.parseRecieveDataCallback = parseRecieveDataCallback;
        if (bleDecodeData != null) {
            bleDecodeData.setParseRecieveDataCallback(parseRecieveDataCallback);
        }
    }

    public ReceiveDataContainer getReceiveNrtDataContainer() {
        synchronized (this) {
            return receiveNrtDataContainer;
        }
    }

    /**
     * 当检测到蓝牙断开时候需调用解析数据方法
     *
     * @param mac
     */
    public void parseRecieveNrtDataWhenBleDisconnect(String mac) {
        // Appends a fixed three-byte trailer so whatever bulk data arrived before the link dropped
        // is still decoded as bulk data.
        receiveNrtDataContainer.getByteList().add((byte) 0xFF);
        receiveNrtDataContainer.getByteList().add((byte) 0X01);
        receiveNrtDataContainer.getByteList().add((byte) 0X00);
        bleDecodeData.decodeDeviceData(mac, receiveNrtDataContainer.getByteList(), receiveNrtDataContainer.getByteList().size(), true);
    }

    public void setMac(String mac) {
        receiveDataContainer.setMac(mac);
        receiveNrtDataContainer.setMac(mac);
        bleDecodeData.setMac(mac);
    }


    public void reset() {
        if (receiveDataContainer != null) {
            receiveDataContainer.resetContainer();
        }
        // Empties the bulk buffer and resets the decoder's history through the same path a
        // history-clear request takes.
        onClearHistoryData(0, 0, null);

        if (commandTypeSendDataContainerInfoVector != null) {
            commandTypeSendDataContainerInfoVector.clear();
        }
    }
}
