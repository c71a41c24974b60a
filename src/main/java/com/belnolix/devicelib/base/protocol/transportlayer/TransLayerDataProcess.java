/*
 * Frames application-layer byte packets for a BLE link and reassembles the frames that come back.
 * On send, transLayerReceiveAppLayerData accepts a SendDataContainer and encodeTXData cuts it into
 * frames of at most 16 payload bytes plus header, mask, length and checksum. Each frame is written
 * through DataChangeCallBack.onDataToDevice. If the packet needs an ack, the container stays
 * pending until the device's ack frame carries the same two-byte application sequence. On receive,
 * transLayerRecieveBlePkt appends raw bytes to a locked buffer and signals once; transLayerPullDat
 * then drains the buffer in 20-byte slices, validates each frame, acknowledges complete packets
 * and drops repeats. Progress and outcomes reach the caller only as integer events through
 * AppLayerCallback.
 */
package com.belnolix.devicelib.base.protocol.transportlayer;

import android.os.Handler;

import com.belnolix.devicelib.base.control.interfaces.ControllerOperation;
import com.belnolix.devicelib.base.control.interfaces.DataChangeCallBack;
import com.belnolix.devicelib.base.protocol.entity.ReceiveDataContainer;
import com.belnolix.devicelib.base.protocol.entity.SendDataContainer;
import com.belnolix.devicelib.utils.BleConstanst;
import com.belnolix.devicelib.utils.HexUtil;
import com.belnolix.devicelib.utils.LogUtils;
import com.belnolix.devicelib.utils.Util;
import com.belnolix.devicelib.utils.timerEvent.BleMarco.BleMsgWhat;
import com.belnolix.devicelib.utils.timerEvent.BleMarco.ProtocolEvent;
import com.belnolix.devicelib.utils.timerEvent.BleTimerUtil;
import com.belnolix.devicelib.utils.timerEvent.TimerEventCallback;
import com.belnolix.devicelib.utils.timerEvent.TimerEventType;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class TransLayerDataProcess {
    private static final Object TAG = TransLayerDataProcess.class.getSimpleName();
    private Handler handler;


    /**
     * Guards the receive buffer's byte list and its isDataAvailable flag, which
     * transLayerRecieveBlePkt appends to and transLayerPullDat removes from.
     */
    private Lock lock = new ReentrantLock();


    /**
     * Values 0 to 6 are transmit events and 7 to 8 are receive events; each goes out only through
     * AppLayerCallback, and nothing is reported while no callback is set.
     */
    public static final int TRANS_TX_RECEIVE_APP_LAYER_DAT_SUCCESS = 0;
    public static final int TRANS_TX_TIMEOUT_TIMING_START = 1;
    public static final int TRANS_TX_SEND_DAT_COMPLETE = 2;
    public static final int TRANS_TX_SEND_DAT_NOT_COMPLETE = 3;
    public static final int TRANS_TX_SEND_DAT_FAIL_EXCEED_RETRY_TIMES = 4;
    public static final int TRANS_TX_SEND_DAT_SUCCESS_NO_NEED_ACK = 5;
    public static final int TRANS_TX_SEND_DAT_SUCCESS_REPLY_ACK_OK = 6;
    /**
     * Largest frame in either direction: 16 payload bytes plus 4 bytes of header, mask, length and
     * checksum. transLayerPullDat also slices the receive buffer at this size.
     */
    private static final int MAX_BLE_DATA_LEN = 20;
    /**
     * 收到ack 确认
     */
    public static final int TRANS_RX_ACK_CONFIRM = 7;
    public static final int TRANS_RX_RECIEVE_DATA_AVAILABLE = 8;

    /**
     * One limit serves both the per-container resend count and the per-frame write-failure count.
     * A counter must exceed 20, so 20 retries are made before the failure event.
     */
    private static final int MAX_RETRY_TIMES = 20;

    private static final byte TRANS_LAYER_HEADER = (byte)0xFF;
    /**
     * Mask byte flags: 0x80 marks a frame of a multi-frame packet and 0x40 its last frame, and the
     * low four bits hold its sequence. A mask with 0x80 clear is a single-frame packet, and 0x20
     * marks an ack.
     */
    private static final byte MULTIPLE_PKT = (byte)0x80;
    private static final byte CONTINUE_PKT = (byte)0x00;
    private static final byte END_PKT = (byte)0x40;
    private static final byte MAX_SEQ_NUM = 16;
    private static final byte MAX_ONE_PKT_DAT_LEN = 16;
    private static final byte SIGLE_PKT_MSK = (byte)0x00;
    /**
     * Used both as the index of the header byte and as the zero placeholder written into the mask
     * and length slots before they are filled in.
     */
    private static final byte TRANS_LAYER_HEADER_Pos = 0x00;
    private static final byte MULTIPLE_PKT_SEQ_MSK = 0xF;


    /**
     * Header, mask and length come before the payload and the checksum after it, so payload length
     * is frame length minus 4.
     */
    private static final int TRANS_LAYER_PKT_HEAD_TAIL_LEN = 4;
    private static final int TRANS_LAYER_PKT_VALID_DATA_Pos = 3;
    private static final int TRANS_LAYER_PKT_MSK_Pos = 1;
    private static final int TRANS_ACK_PKT_MSK = 0x20;
    private static final int ACK_DATA_LEN = 3;
    private static final int ACK_APP_LAYER_SEQ_Pos = 3;
    private static final int ACK_ERRCODE_MSK_Pos = 6;
    private static final int ACK_TRANS_LAYER_TOTAL_BYTE_Pos = 7;

    private static final int APP_LAYER_PKT_SEQ_Pos = 0;
    private static final int APP_LAYER_PKT_SEQ_LEN = 2;
    private static final int TRANS_LAYER_PKT_LEN_Pos = 2;
    private static final int TRANS_LAYER_PKT_APP_PKT_SEQ_Pos = 3;

    /**
     * Progress of the outgoing container. dataContainerDataIdx is the next container byte to frame
     * and transLayerPktSeq counts frames written. appLayerPktSeq is the sequence an ack must
     * carry, and both retry counters are checked against MAX_RETRY_TIMES.
     */
    private class TransLayerTxCpmrInfo{
        public int dataContainerDataIdx = 0;
        public int dataContainerRetryTimes = 0;
        public int transLayerPktSeq = 0;
        public int appLayerPktSeq = 0;
        public int signlePktRetryTimes = 0;
    }

    /**
     * Reassembly state. prevTransLayerSeq is the last accepted frame sequence: 0 at start, -1
     * after an end frame. curRecvAppLayerPktSeq is the packet being built, and
     * lastRecvAppLayerPktSeq is the last one delivered, used to drop repeats.
     */
    private class TransLayerRxCmprInfo{
        public int prevTransLayerSeq;
        public int lastRecvAppLayerPktSeq;
        public int curRecvAppLayerPktSeq;
    }

    private TransLayerTxCpmrInfo transLayerTxCpmrInfo = new TransLayerTxCpmrInfo();
    private TransLayerRxCmprInfo transLayerRxCmprInfo = new TransLayerRxCmprInfo();
    /**
     * Pending outgoing packet; while it is non-null, new data is refused. It is cleared when
     * sending finishes without needing an ack or when the matching ack arrives.
     */
    private SendDataContainer txDataContainer = null;
    private AppLayerCallback appLayerCallback;
    private DataChangeCallBack dataChangeCallBack = null;
    private ControllerOperation controllerOperation = null;
    /**
     * Raw receive buffer for one device, filled by transLayerRecieveBlePkt and drained by
     * transLayerPullDat under the lock.
     */
    private ReceiveDataContainer rxDataContainer = new ReceiveDataContainer();
    /**
     * 0:收到应用层数据，传输正确
     * 1:回应分段传输超时定时开始
     * 2:已发送完应用层数据且不需要确认
     * 3:应用层数据未发送完成
     * 4:重传次数已超过最大重传次数
     * 5: 发送完应用数据成功，不需要响应确认
     * 6: 发送完应用数据成功，响应确认OK
     */
    public interface AppLayerCallback {
        /**
         * isHistoryData carries the isNrt flag of the container the event is about.
         */
        void appLayerTxEventHandle(int event,boolean isHistoryData);
        /**
         * Receives TRANS_RX_RECIEVE_DATA_AVAILABLE with the device mac when the buffer goes from
         * having no pending data to having some.
         */
        void appLayerRxDatHandle(String mac, int event);
    }

    /**
     * dataChangeCallBack writes frames to the device and reports whether each write succeeded.
     * controllerOperation is only asked for the device address when a retry timer is started.
     */
    public TransLayerDataProcess(DataChangeCallBack dataChangeCallBack, ControllerOperation controllerOperation) {
        this.dataChangeCallBack = dataChangeCallBack;
        this.controllerOperation = controllerOperation;
    }

    private void transLayerTxEvent(int event,boolean isHistoryData) {
        if(appLayerCallback != null) {
            appLayerCallback.appLayerTxEventHandle(event,isHistoryData);
        }
    }
    /**
     * Synchronized because the container reference is read and cleared both from the sending path
     * and from the ack handling in checkRxData.
     */
    public synchronized SendDataContainer getTxDataContainer() {
        return this.txDataContainer;
    }

    public synchronized void setTxDataContainer(SendDataContainer dataContainer) {
        this.txDataContainer = dataContainer;
        LogUtils.e(TAG, BleConstanst.BLE_COMMUNICATION_DATA, "设置传输容器后， thread id:" + Thread.currentThread().getId()+ " txDataContainer:" + txDataContainer);
    }



    /**
     * Accepts one packet at a time and returns false without touching state while one is still
     * pending. Reads the first two bytes as a big-endian sequence (0x01, 0x2C gives 300) for
     * matching the device's ack, so the list needs at least two bytes. The frame sequence is reset
     * later, in encodeTXData, when framing starts at index 0.
     */
    public boolean transLayerReceiveAppLayerData (SendDataContainer dataContainerTmp) {
        if (this.getTxDataContainer() != null) {
            LogUtils.e(TAG, BleConstanst.BLE_COMMUNICATION_DATA, "传输容器不为空，数据传输失败");
            return false;
        } else {
           this.setTxDataContainer(dataContainerTmp);
           transLayerTxCpmrInfo.appLayerPktSeq = ((this.getTxDataContainer().getByteList().get(APP_LAYER_PKT_SEQ_Pos) & 0xFF) << 8) + (this.getTxDataContainer().getByteList().get(APP_LAYER_PKT_SEQ_Pos + 1) & 0xFF);
           transLayerTxCpmrInfo.dataContainerRetryTimes = 0;
           transLayerTxCpmrInfo.dataContainerDataIdx = 0;
           transLayerTxCpmrInfo.signlePktRetryTimes = 0;
           transLayerTxEvent(TRANS_TX_RECEIVE_APP_LAYER_DAT_SUCCESS, this.getTxDataContainer().isNrt());
           return true;
        }
    }

    /**
     * A retry counts against MAX_RETRY_TIMES and restarts framing from the container's first byte.
     * A non-retry call continues from dataContainerDataIdx, which after a failed write points back
     * at the failed frame.
     */
    public void transLayerSendData(boolean isRetry) {
        LogUtils.i(TAG, BleConstanst.BLE_COMMUNICATION_DATA,
                "传输层发送数据(transLayerSendData) start " + (isRetry ? "重发":"第一次发送")+ " thread id:" + Thread.currentThread().getId());

        if (this.getTxDataContainer() != null) {
            if (isRetry) {
                transLayerTxCpmrInfo.dataContainerRetryTimes ++;
                if (transLayerTxCpmrInfo.dataContainerRetryTimes > MAX_RETRY_TIMES) {
                    transLayerTxEvent(TRANS_TX_SEND_DAT_FAIL_EXCEED_RETRY_TIMES, this.getTxDataContainer().isNrt());
                } else {
                    transLayerTxCpmrInfo.dataContainerDataIdx = 0;
                    this.sendTxData();
                }
            } else {
                 this.sendTxData();
            }
        } else {
            LogUtils.e(TAG, BleConstanst.BLE_COMMUNICATION_DATA,
                    "传输层发送容器为空 无法发送数据");
        }
        LogUtils.i(TAG, BleConstanst.BLE_COMMUNICATION_DATA,
                "传输层发送数据(transLayerSendData) end. thread id:" + Thread.currentThread().getId());

    }

    /**
     * Builds the next frame from dataContainerDataIdx, advances the index and returns null once
     * everything is framed. A 20-byte container gives a first frame of 16 payload bytes, mask 0x80
     * plus sequence and length 20, then 4 payload bytes with 0x80 and 0x40 set and length 8. A
     * container of 16 bytes or fewer fits one frame whose mask stays 0x00.
     */
    private byte[] encodeTXData() {
        int tmpIdx = 0;
        List<Byte> byteList = this.getTxDataContainer().getByteList();

        if (transLayerTxCpmrInfo.dataContainerDataIdx >= byteList.size()) {
            return null;
        }

        int surplusLen = byteList.size()-transLayerTxCpmrInfo.dataContainerDataIdx;
        if (transLayerTxCpmrInfo.dataContainerDataIdx == 0) {
            transLayerTxCpmrInfo.transLayerPktSeq = 0;
        }
        int cpyDatLen = (surplusLen > MAX_ONE_PKT_DAT_LEN) ? MAX_ONE_PKT_DAT_LEN : surplusLen;
        byte[] bytes = new byte[cpyDatLen + TRANS_LAYER_PKT_HEAD_TAIL_LEN];
        bytes[tmpIdx++] = TRANS_LAYER_HEADER;
        bytes[tmpIdx++] = TRANS_LAYER_HEADER_Pos;
        bytes[tmpIdx++] = TRANS_LAYER_HEADER_Pos;
        // If more data remains than fits, this is a middle frame. Otherwise it is the last frame,
        // and it gets a mask only when earlier frames preceded it, so a first-and-only frame goes
        // out as a single-frame packet.
        if (surplusLen > cpyDatLen) {
            bytes[TRANS_LAYER_PKT_MSK_Pos] = (byte)(MULTIPLE_PKT | Util.CIRCULAR_INC_RET(CONTINUE_PKT, transLayerTxCpmrInfo.transLayerPktSeq, MAX_SEQ_NUM));
        } else {
            if (transLayerTxCpmrInfo.dataContainerDataIdx != 0) {
                bytes[TRANS_LAYER_PKT_MSK_Pos] = (byte)(MULTIPLE_PKT | END_PKT | Util.CIRCULAR_INC_RET(CONTINUE_PKT, transLayerTxCpmrInfo.transLayerPktSeq, MAX_SEQ_NUM));
            }
        }
        for (int j = 0; j < cpyDatLen; j ++) {
            bytes[tmpIdx++] = byteList.get(j+transLayerTxCpmrInfo.dataContainerDataIdx);
        }
        transLayerTxCpmrInfo.dataContainerDataIdx += cpyDatLen;
        // Length counts the whole frame, including the checksum byte still to be written, hence
        // tmpIdx plus one.
        bytes[TRANS_LAYER_PKT_LEN_Pos] = (byte)(tmpIdx+1);
        // The checksum covers every byte before it, from the header through the last payload byte.
        bytes[tmpIdx] = (byte)Util.get_checksum(0, bytes, TRANS_LAYER_HEADER_Pos, tmpIdx);
        return bytes;

    }

    /**
     * Writes frames until the container is fully framed or a write fails. On failure the method
     * returns early, and a timer later raises TRANS_TX_SEND_DAT_NOT_COMPLETE if the container is
     * still pending. With framing done, it either finishes the packet or starts waiting for the
     * ack.
     */
    private void sendTxData() {
        LogUtils.i(TAG, BleConstanst.BLE_COMMUNICATION_DATA,
                "传输层发送数据(sendTxData) start  thread id:" + Thread.currentThread().getId());
        // Read once: the device's ack, handled on another thread, may clear the container as soon
        // as the last frame is written.
        SendDataContainer txDataContainer = this.getTxDataContainer();
        while(transLayerTxCpmrInfo.dataContainerDataIdx < txDataContainer.getByteList().size()) {
            byte[] bytes = encodeTXData();
            LogUtils.i(TAG, BleConstanst.BLE_TRANS_LAYER_SEND_DATA,
                    "发送小包数据=" + HexUtil.encodeHexStr(bytes));
            LogUtils.i(TAG, BleConstanst.BLE_DATA_TRANSFER,
                    HexUtil.encodeHexStr(bytes));
            if (bytes != null) {
                if (dataChangeCallBack.onDataToDevice(bytes,"ID_FD00_FD1A")) {
                    LogUtils.i(TAG, BleConstanst.BLE_TRANS_LAYER_RAW_DATA,
                            BleConstanst.BLE_PROTOCOL_APP2DEV+"传输成功" + " thread id:" + Thread.currentThread().getId());
                    // A good write clears the per-frame failure count, so the limit applies to
                    // failures of one frame between successful writes.
                    transLayerTxCpmrInfo.signlePktRetryTimes = 0;
                    transLayerTxCpmrInfo.transLayerPktSeq ++;
                } else {
                    transLayerTxCpmrInfo.signlePktRetryTimes++;
                    LogUtils.e(TAG, BleConstanst.BLE_TRANS_LAYER_RAW_DATA,
                            BleConstanst.BLE_PROTOCOL_APP2DEV + "传输失败" + "signlePktRetryTimes:" + transLayerTxCpmrInfo.signlePktRetryTimes);
                    // Below the limit the index is moved back by the frame's payload length,
                    // bytes.length minus 4 (16 for a full 20-byte frame), so the next non-retry
                    // send rebuilds the same frame.
                    if (transLayerTxCpmrInfo.signlePktRetryTimes > MAX_RETRY_TIMES) {
                        transLayerTxEvent(TRANS_TX_SEND_DAT_FAIL_EXCEED_RETRY_TIMES, this.getTxDataContainer().isNrt());
                    } else {
                        // roll back to the start of the failed packet and retry it after a delay
                        transLayerTxCpmrInfo.dataContainerDataIdx -= (bytes.length - TRANS_LAYER_PKT_HEAD_TAIL_LEN);
                        BleTimerUtil.startTimerMsg(new TimerEventType(BleMsgWhat.PROTOCOL_DATA_SEND_EVT, ProtocolEvent.PRTL_TRANSLAYER_SMALL_PKT_SEND_AGAIN_EVT, this.controllerOperation.getDeviceAddress()), 200, false,
                                new TimerEventCallback() {
                                    @Override
                                    public void onTimeCallback() {
                                        // The ack, or a finished send, may have cleared the
                                        // container during the delay; then nothing is left to
                                        // resend.
                                        if(TransLayerDataProcess.this.getTxDataContainer() != null){
                                            TransLayerDataProcess.this.transLayerTxEvent(TRANS_TX_SEND_DAT_NOT_COMPLETE,TransLayerDataProcess.this.getTxDataContainer().isNrt());
                                        }
                                        else {
                                            LogUtils.e(TAG, BleConstanst.BLE_TRANS_LAYER_RAW_DATA, BleConstanst.BLE_PROTOCOL_APP2DEV +  "已成功，无需回弹事件");
                                        }
                                    }
                                });
                    }
                    return;
                }
            }
        }
        // Without an ack the packet is done here. isNrt is read before the container is cleared,
        // and clearing comes before the event, so a packet submitted from the callback is
        // accepted. With an ack the container stays pending until checkRxData matches the reply.
        if (txDataContainer.isNeedAck() != true) {
            boolean dataContainerIsHistoryData = txDataContainer.isNrt();
            this.setTxDataContainer(null);
            transLayerTxEvent(TRANS_TX_SEND_DAT_SUCCESS_NO_NEED_ACK,dataContainerIsHistoryData);
        } else {
            transLayerTxEvent(TRANS_TX_TIMEOUT_TIMING_START,txDataContainer.isNrt());
        }
        LogUtils.i(TAG, BleConstanst.BLE_COMMUNICATION_DATA,
                "传输层发送数据(sendTxData) end  thread id:" + Thread.currentThread().getId());
    }

    /**
     * Acknowledges a complete received packet with a fixed 6-byte frame: header, ack mask 0x20,
     * length 6, sequence high then low byte, and a checksum over the first five bytes. Sequence
     * 300 goes out as 0x01, 0x2C.
     */
    private void transLayerSendAck(int ackSeq) {
        int tmpIdx = 0;
        // header, mask, length, 2-byte sequence, checksum
        byte[] buf = new byte[6];
        buf[tmpIdx++] = TRANS_LAYER_HEADER;
        buf[tmpIdx++] = (byte)TRANS_ACK_PKT_MSK;
        buf[tmpIdx++] = (byte)6;
        buf[tmpIdx++] = (byte)(ackSeq >> 8);
        buf[tmpIdx++] = (byte)(ackSeq);
        buf[tmpIdx] = (byte)Util.get_checksum(0, buf, TRANS_LAYER_HEADER_Pos, tmpIdx);
        LogUtils.i(TAG, BleConstanst.BLE_TRANS_LAYER_SEND_DATA,
                "发送应答数据=" + HexUtil.encodeHexStr(buf));
        dataChangeCallBack.onDataToDevice(buf, "ID_FD00_FD1A");
    }

    private void transLayerRxEvent(String mac,int event) {
        if(appLayerCallback!=null) {
            appLayerCallback.appLayerRxDatHandle(mac, event);
        }
    }

    /**
     * Producer side: appends raw bytes to the shared buffer when rxDataContainer.checkMac accepts
     * the mac. The data-available event fires only when the flag goes from false to true, so one
     * event covers everything until transLayerPullDat empties the buffer. The event fires with the
     * lock held, and a reentrant lock lets a callback that pulls on the same thread take it again.
     */
    public void transLayerRecieveBlePkt(String mac, Byte[] bytes) {
        if (rxDataContainer.checkMac(mac) != true) {
            return;
        }
        List<Byte> byteList = Arrays.asList(bytes);
        lock.lock();
        rxDataContainer.getByteList().addAll(byteList);
        if (!rxDataContainer.isDataAvailable) {
            rxDataContainer.isDataAvailable = true;
            transLayerRxEvent(mac,TRANS_RX_RECIEVE_DATA_AVAILABLE);
        }
        lock.unlock();
    }

    /**
     * Validates one frame and consumes ack frames. tmpLen comes from the signed length byte, so
     * 0x80 and above is negative and fails the first test, as does any length over the 20-byte
     * buffer. The checksum is recomputed over the first tmpLen - 1 bytes and compared with the
     * last byte.
     */
    private boolean checkRxData(byte[] bytes, int tmpLen) {
        if (tmpLen < TRANS_LAYER_PKT_HEAD_TAIL_LEN || tmpLen > bytes.length) {
            LogUtils.e(TAG, BleConstanst.BLE_TRANS_LAYER_RAW_DATA,
                    BleConstanst.BLE_PROTOCOL_DEV2APP +"包长度错误："+ tmpLen);
            return false;
        }

        if (bytes[TRANS_LAYER_HEADER_Pos] != TRANS_LAYER_HEADER) {
            LogUtils.e(TAG, BleConstanst.BLE_TRANS_LAYER_RAW_DATA,
                    BleConstanst.BLE_PROTOCOL_DEV2APP +"包头错误："+ bytes[TRANS_LAYER_HEADER_Pos]);
            return false;
        }

        if (bytes[tmpLen-1] != (byte)Util.get_checksum(0, bytes, TRANS_LAYER_HEADER_Pos, tmpLen-1)) {
            LogUtils.e(TAG, BleConstanst.BLE_TRANS_LAYER_RAW_DATA,
                    BleConstanst.BLE_PROTOCOL_DEV2APP +"校验和错误：");
            return false;
        }

        // Ack frames are never passed on to decoding and must be exactly 6 bytes. An ack completes
        // the send only if its sequence equals appLayerPktSeq while a packet is pending; stale or
        // repeated acks change nothing.
        if ((bytes[TRANS_LAYER_PKT_MSK_Pos] & TRANS_ACK_PKT_MSK) == TRANS_ACK_PKT_MSK){
            if (tmpLen != 6) {
                return false;
            }
            int tmpAckSeq = HexUtil.byteArrayToInt(bytes[ACK_APP_LAYER_SEQ_Pos],bytes[ACK_APP_LAYER_SEQ_Pos+1]);
            if (transLayerTxCpmrInfo.appLayerPktSeq == tmpAckSeq && this.getTxDataContainer() != null) {
                boolean dataContainerIsHistoryData = this.getTxDataContainer().isNrt();
                this.setTxDataContainer(null);
                transLayerTxEvent(TRANS_TX_SEND_DAT_SUCCESS_REPLY_ACK_OK, dataContainerIsHistoryData);
            }
            LogUtils.e(TAG, BleConstanst.BLE_TRANS_LAYER_RAW_DATA,
                    BleConstanst.BLE_PROTOCOL_DEV2APP+"应答包");
            return false;
        }
        return true;
    }

    /**
     * Adds one frame's payload to dataContainer and returns true only when a whole packet has been
     * assembled.
     */
    private boolean decodeRxData(ReceiveDataContainer dataContainer, byte[] bytes, int tmpLen) {
        int cpyOffset = 0;
        if ((bytes[TRANS_LAYER_PKT_MSK_Pos] & MULTIPLE_PKT) == MULTIPLE_PKT) {
            int curTransLayerSeq = bytes[TRANS_LAYER_PKT_MSK_Pos] & MULTIPLE_PKT_SEQ_MSK;
            // Every frame of a multi-frame packet except the last must be a full 20 bytes, which
            // matches the 16-byte split on the sending side.
            if (tmpLen != MAX_BLE_DATA_LEN && (bytes[TRANS_LAYER_PKT_MSK_Pos] & END_PKT) != END_PKT) {
                return false;
            }
            // The 4-bit sequence wraps after 16 frames: a 0 that follows 15 in an unfinished
            // packet goes on with it instead of starting a new one.
            if (curTransLayerSeq == 0 && transLayerRxCmprInfo.prevTransLayerSeq != MULTIPLE_PKT_SEQ_MSK) {
                // A new packet discards any partial one. Its first two payload bytes are the
                // application sequence, stored for the ack and skipped in the copy.
                dataContainer.resetContainer();
                cpyOffset = APP_LAYER_PKT_SEQ_LEN;
                transLayerRxCmprInfo.prevTransLayerSeq = 0;
                transLayerRxCmprInfo.curRecvAppLayerPktSeq = HexUtil.byteArrayToInt(bytes[TRANS_LAYER_PKT_VALID_DATA_Pos + APP_LAYER_PKT_SEQ_Pos], bytes[TRANS_LAYER_PKT_VALID_DATA_Pos + APP_LAYER_PKT_SEQ_Pos + 1]);
            } else {
                // Out-of-order or repeated frames are dropped with prevTransLayerSeq unchanged, so
                // the expected next sequence stays the same: after 5 only 6 is accepted, and after
                // 15 only 0.
                if ((transLayerRxCmprInfo.prevTransLayerSeq + 1) % MAX_SEQ_NUM != curTransLayerSeq) {
                    return false;
                }
            }
            transLayerRxCmprInfo.prevTransLayerSeq = curTransLayerSeq;
            //拷贝数据至缓冲区
            Util.byteToList(bytes, TRANS_LAYER_PKT_VALID_DATA_Pos + cpyOffset, tmpLen - 1, dataContainer.getByteList());

            // Storing -1 after the end frame means the next packet's sequence 0 is never taken for
            // a wrap after 15.
            if ((bytes[TRANS_LAYER_PKT_MSK_Pos] & END_PKT) == END_PKT) {
                transLayerRxCmprInfo.prevTransLayerSeq = -1;
                return true;
            } else {
                return false;
            }
        } else if ((bytes[TRANS_LAYER_PKT_MSK_Pos] & MULTIPLE_PKT)==SIGLE_PKT_MSK) {
            // A single frame holds a whole packet: the sequence comes from bytes 3 and 4 and the
            // payload starts at byte 5.
            transLayerRxCmprInfo.curRecvAppLayerPktSeq = HexUtil.byteArrayToInt(bytes[TRANS_LAYER_PKT_VALID_DATA_Pos+APP_LAYER_PKT_SEQ_Pos],bytes[TRANS_LAYER_PKT_VALID_DATA_Pos+APP_LAYER_PKT_SEQ_Pos+1]);
            cpyOffset = APP_LAYER_PKT_SEQ_LEN;
            Util.byteToList(bytes, TRANS_LAYER_PKT_VALID_DATA_Pos + cpyOffset, tmpLen - 1, dataContainer.getByteList());
            return true;
        }
        return false;
    }

    /**
     * Consumer side: fills dataContainer with at most one new packet per call and returns true
     * when it holds one. The buffer is read in fixed 20-byte slices, so it is treated as a run of
     * 20-byte frames, and byte 2 of each slice gives how many of those bytes count.
     */
    public boolean transLayerPullDat(String mac, ReceiveDataContainer dataContainer) {
        if(rxDataContainer.checkMac(mac) == false) {
            return false;
        }
        if (dataContainer.checkMac(mac) == false) {
            return false;
        }

        byte[] bytes = new byte[MAX_BLE_DATA_LEN];
        boolean isPktEnd = false;
        while (rxDataContainer.isDataAvailable == true) {
            lock.lock();
           //持锁
            for(int i = 0; i < MAX_BLE_DATA_LEN; i++) {
                bytes[i] = rxDataContainer.getByteList().get(0);
                rxDataContainer.getByteList().remove(0);
            }
            // Clearing the flag once the buffer is empty lets the next received bytes raise a
            // fresh data-available event.
            if (rxDataContainer.getByteList().size() == 0) {
                rxDataContainer.isDataAvailable = false;
            }
            lock.unlock();
            int tmpLen = bytes[TRANS_LAYER_PKT_LEN_Pos];
            if (this.checkRxData(bytes, tmpLen) != true) {
              continue;
            }
            isPktEnd = decodeRxData(dataContainer, bytes, tmpLen);
            // Runs for every frame that passed checkRxData, whether or not it completed a packet.
            checkRxDataisNrtEndPkt(dataContainer, bytes, tmpLen);

            if (isPktEnd == true) {
                // Every complete packet is acknowledged, repeats included, so a device that missed
                // an earlier ack and resent the packet still gets one.
                this.transLayerSendAck(transLayerRxCmprInfo.curRecvAppLayerPktSeq);
                // A repeat of the last delivered sequence is cleared and draining continues. A new
                // packet returns at once, leaving any remaining bytes and the set flag for the
                // next call.
                if (transLayerRxCmprInfo.curRecvAppLayerPktSeq != transLayerRxCmprInfo.lastRecvAppLayerPktSeq) {
                    transLayerRxCmprInfo.lastRecvAppLayerPktSeq = transLayerRxCmprInfo.curRecvAppLayerPktSeq;
                    return true;
                } else {
                    dataContainer.resetContainer();
                }
            }
        }
        return false;
    }

    public String getRxDataContainerStr() {
        if (this.rxDataContainer != null) {
            return this.rxDataContainer.toString();
        } else {
            return null;
        }
    }

    /**
     * Marks the container's NRT data as ended when a single packet of type 0x04 or 0x07
     * carries 0xff at index 7.
     */
    private void  checkRxDataisNrtEndPkt(ReceiveDataContainer dataContainer, byte[] bytes, int tmpLen) {
        // Index 5 is the first byte after the two-byte application sequence, and bytes[1] == 0 is
        // the mask of a single-frame packet.
        if((bytes[5]==0x04&&bytes[1]==0x00)||(bytes[5]==0x07&&bytes[1]==0x00)){
            LogUtils.i(TAG, BleConstanst.BLE_TRANS_LAYER_RAW_DATA,
                    BleConstanst.BLE_PROTOCOL_DEV2APP+"大数据接收完毕0");
            if(bytes[7]==(byte)0xff){
                LogUtils.i(TAG, BleConstanst.BLE_TRANS_LAYER_RAW_DATA,
                        BleConstanst.BLE_PROTOCOL_DEV2APP + "大数据接收完毕1");
                dataContainer.setNrtDataEnd(true);
            }

        }
    }
    public AppLayerCallback getAppLayerCallback() {
        return appLayerCallback;
    }
    public void setAppLayerCallback(AppLayerCallback callback) {
        appLayerCallback = callback;
    }

    /**
     * Binds both containers to one device, so the checkMac tests in the receive and pull methods
     * accept only its data. A tx container set after this call is not tagged here.
     */
    public void setMac(String mac) {
        SendDataContainer dataContainer = this.getTxDataContainer();
        if (dataContainer != null) {
            dataContainer.setMac(mac);
        }
        if (rxDataContainer != null) {
            rxDataContainer.setMac(mac);
        }
    }

    /**
     * Clears the contents of both containers but keeps the pending tx container reference and
     * leaves the tx and rx counters as they are.
     */
    public void reset() {
        SendDataContainer dataContainer = this.getTxDataContainer();
        if (dataContainer != null) {
            dataContainer.resetContainer();
        }
        if (rxDataContainer != null) {
            rxDataContainer.resetContainer();
        }
    }
}
