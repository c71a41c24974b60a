/*
 * Runs the BLE protocol pipeline for one target device in both directions. Commands passed to
 * pushAPPDataToAnalyzer are queued as CmdIdKeyObject entries and encoded one at a time on
 * TaskManager workers by BleEncodeData. The encoded data is grouped by AppLayerGroupData and sent
 * packet by packet through TransLayerDataProcess. The canSend flag and the sendDataContainer slot
 * are the shared state that keeps this path to one command at a time; transport events from
 * appLayerCallback send the next packet, arm a resend timer, disconnect, or free the slot.
 * Incoming notifications go into the transport layer and are then pulled into the app layer and
 * parsed, and each finished parse triggers another pull.
 */
package com.belnolix.devicelib.base.protocol.protocol;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.belnolix.devicelib.base.control.interfaces.DataChangeCallBack;
import com.belnolix.devicelib.base.protocol.CommonProtocol;
import com.belnolix.devicelib.base.protocol.applayer.AppLayerGroupData;
import com.belnolix.devicelib.base.protocol.entity.CmdIdKeyObject;
import com.belnolix.devicelib.base.protocol.entity.EncodeDataType;
import com.belnolix.devicelib.base.protocol.entity.SendDataContainer;
import com.belnolix.devicelib.base.protocol.interfaces.ProtocolDataCallback;
import com.belnolix.devicelib.base.protocol.transportlayer.TransLayerDataProcess;
import com.belnolix.devicelib.utils.BleConstanst;
import com.belnolix.devicelib.utils.HexUtil;
import com.belnolix.devicelib.utils.LogUtils;
import com.belnolix.devicelib.utils.TaskManager;
import com.belnolix.devicelib.utils.TaskRunnable;
import com.belnolix.devicelib.utils.timerEvent.BleMarco;
import com.belnolix.devicelib.utils.timerEvent.BleMarco.BleMsgWhat;
import com.belnolix.devicelib.utils.timerEvent.BleMarco.ProtocolEvent;
import com.belnolix.devicelib.utils.timerEvent.BleTimerUtil;
import com.belnolix.devicelib.utils.timerEvent.TimerEventCallback;
import com.belnolix.devicelib.utils.timerEvent.TimerEventType;

import java.util.List;
import java.util.UUID;
import java.util.Vector;

/**
 * Acts as the listener for the second task stage: the encode listener schedules a task whose extra
 * info is the encoded list, and TaskManager then calls onDoTask here with it.
 */
public class ProtocolManager extends CommonProtocol implements TaskRunnable.TaskListener<List<EncodeDataType>> {

    private static final String TAG = ProtocolManager.class.getSimpleName();

    /**
     * Created in init, like both layer objects below, so nearly every method needs initProtocol to
     * have run first.
     */
    private BleEncodeData bleEncodeData;  //编码数据


     /**
     * 应用层
     */
    private AppLayerGroupData appLayerGroupData;

    /**
     * 传输层
     */
    private TransLayerDataProcess transLayerDataProcess;


    /**
     * 主机发送负责数据处理
     */
    private SendDataContainer sendDataContainer;

    /**
     * 响应消息，传输层重发消息
     */
    public final int BLEPM_SEND_TRANS_LAYER_DAT_PKT_AGAIN_EVT = 8;
    /**
     * 响应消息，传输层发送新消息
     */
    public final int BLEPM_SEND_TRANS_LAYER_DAT_PKT_EVT = 9;
    /**
     * 响应发送数据到传输层消息
     */

    public final int BLEPM_PUSH_DAT_TO_TRANS_LAYER = 10;
    /**
     * 应用层从传输层接收数据
     */
    public final int BLEPM_PULL_DATA_FROM_TRANS_LAYER = 11;


    /**
     * Only hands the callbacks to CommonProtocol; the encoder and both layers exist only after
     * initProtocol.
     */
    public ProtocolManager(ProtocolDataCallback protocolDataCallback, DataChangeCallBack onDataChangeCallBack) {
        super(protocolDataCallback, onDataChangeCallBack);
    }

    public ProtocolManager() {
    }

    /**
     * Synchronized on this instance, the same lock as startEncodeCmdIdKeyObject and the canSend
     * accessors. A null slot means the transport layer is free to take the next app-layer
     * container.
     */
    protected synchronized SendDataContainer getSendDataContainer() {
        return sendDataContainer;
    }

    public synchronized void setSendDataContainer(SendDataContainer sendDataContainerT) {
        sendDataContainer = sendDataContainerT;
        LogUtils.e(TAG, BleConstanst.BLE_COMMUNICATION_DATA, "设置传输容器后，sendDataContainer:" + sendDataContainer);
    }


    /**
     * Hands the next grouped app-layer container to the transport layer. When the slot is empty it
     * first takes one from appLayerGroupData. If that also returns null, nothing is sent.
     */
    private void pushDataFromAppLayerToTransportLayer() {
        Log.i(TAG, "pushDataFromAppLayerToTransportLayer start thread id:" + Thread.currentThread().getId());
        boolean transLayerResult;
        if (getSendDataContainer() == null) {
            LogUtils.i(TAG, BleConstanst.BLE_COMMUNICATION_DATA, "传输容器为空---将应用层数据包的第一包传入传输层");
            setSendDataContainer(appLayerGroupData.getAppLayerData());
        }
        SendDataContainer container = getSendDataContainer();
        if (container != null) {
            LogUtils.e(TAG, BleConstanst.BLE_COMMUNICATION_DATA, "将要发送数据给传输层>>>>>");
            // Cleared before the transport sends it: the device's ack may start the next command
            // before this call returns, and that command is pushed only into an empty container.
            setSendDataContainer(null);
            transLayerResult = transLayerDataProcess.transLayerReceiveAppLayerData(container);
            // If the transport layer refuses the container, it goes back into the slot, so a later
            // push or success event tries it again instead of losing it.
            if (!transLayerResult) {
                setSendDataContainer(container);
            } else {
                LogUtils.e(TAG, BleConstanst.BLE_COMMUNICATION_DATA, "传输容器清空------");
            }
        }
        Log.i(TAG, "pushDataFromAppLayerToTransportLayer end thread id:" + Thread.currentThread().getId());
    }


    /**
     * The characteristic UUID is not used; incoming bytes are routed only by the sender's MAC.
     */
    @Override
    public void onDataToApp(byte[] values, UUID characteristicUUID, String macAddress) {
        receiveDeviceDataToTransLayer(macAddress, values);
    }

    @Override
    public void pushAPPDataToAnalyzer(int cmdid, int key, Object obj) {
        // The superclass handling runs first, and only then is the command queued for encoding and
        // sending.
        super.pushAPPDataToAnalyzer(cmdid, key, obj);
        cacheCmdIdKeyObject(cmdid, key, obj);
    }

    @Override
    public void initProtocol() {
        // Passing true runs the full setup; with false, init would only stop the protocol timer.
        init(true);
    }

    @Override
    public void resetProtocol() {
        LogUtils.i(TAG, BleConstanst.BLE_COMMUNICATION_DATA, "复位协议层");
        // The retransmit timer, the task counter, the MAC, the send container, both layers, the
        // pending command list and the task manager are all cleared. canSend is then set true, so
        // the next command can be started.
        BleTimerUtil.stopTimerMsg(new TimerEventType(BleMsgWhat.PROTOCOL_DATA_SEND_EVT, ProtocolEvent.PRTL_TRANSLAYER_BIG_PKT_SEND_AGAIN_EVT, getTargetDeviceMac()));
        taskId = 0;
        macAddress = null;
        sendDataContainer = null;
        appLayerGroupData.reset();
        transLayerDataProcess.reset();
        cmdIdKeyObjectList.clear();
        taskManager.close();
        setCanSend(true);
    }

    @Override
    public void clearHistoryCache(int cmdId,int key,Object object) {
        // The null check lets this be called before initProtocol without failing; in that case
        // nothing is cleared.
        if (appLayerGroupData != null) {
            appLayerGroupData.onClearHistoryData(cmdId,key,object);
        }
    }

    private void init(boolean flag) {
        // This timer stop runs for both flag values, before the flag is checked.
        BleTimerUtil.stopProtocolTimer(BleMarco.BLE_BLEMSGWHAT_BORDER_VALUE);
        if (!flag) {
            return;
        }
        LogUtils.i(TAG, BleConstanst.BLE_COMMUNICATION_DATA, "初始化协议层");
        sendDataContainer = null;
        bleEncodeData = new BleEncodeData();
        appLayerGroupData = new AppLayerGroupData();
        // The transport layer gets this manager and controllerOperation. Its events come back
        // through appLayerCallback, and parse results come through parseRecieveDataCallback. Both
        // callbacks are set here, before any data can flow.
        transLayerDataProcess = new TransLayerDataProcess(this, controllerOperation);
        transLayerDataProcess.setAppLayerCallback(appLayerCallback);
        appLayerGroupData.setParseRecieveDataCallback(parseRecieveDataCallback);
        // Pairs with taskManager.close in resetProtocol, so the task manager is usable again after
        // a reset followed by initProtocol.
        taskManager.init();
        setCanSend(true);
    }

    /**
     * 将应用层数据发送到传输层
     */
    private void splitListEncodeDataToAppLayer(List<EncodeDataType> encodeInfo) {
        LogUtils.i(TAG, BleConstanst.BLE_COMMUNICATION_DATA, "数据打包到应用层 start thread id:" + Thread.currentThread().getId() + ". 即将打包数据" + encodeInfo.toString());
        // Every encoded item is appended to the app layer before any push, so a multi-part command
        // is queued in full before transmission starts.
        for (int j = 0; j < encodeInfo.size(); j++) {
            //应用层封包
            appLayerGroupData.appLayerEncodeDat(encodeInfo.get(j).getBytes(), encodeInfo.get(j).getDataLegth());
        }

        //将应用层的数据给传输层
        if (getSendDataContainer() == null) {
            LogUtils.i(TAG, BleConstanst.BLE_COMMUNICATION_DATA, "发送容器为空，可将数据发送到传输层");
            pushDataFromAppLayerToTransportLayer();
        } else {
            // The new data waits in appLayerGroupData. A later TRANS_TX_SEND_DAT_SUCCESS event
            // finds canCreateNewSendTask false and calls pushDataFromAppLayerToTransportLayer,
            // which takes it from there.
            LogUtils.e(TAG, BleConstanst.BLE_COMMUNICATION_DATA, "发送容器不为空，无法将数据发送到传输层");
        }
        LogUtils.i(TAG, BleConstanst.BLE_COMMUNICATION_DATA, "数据打包到应用层 end thread id:" + Thread.currentThread().getId());
    }

    @Override
    public void onDoTask(TaskRunnable task, Long taskId, boolean periodicTask, boolean infiniteTask, Object sender,
                         Object receiver, byte[] data, List<EncodeDataType> encodeInfo) {
        // A null or empty list leaves canSend and the slot untouched.
        if (encodeInfo == null || encodeInfo.size() == 0) {
            return;
        }
        Log.i(TAG, "onDoTask taskId:" + taskId + " thread id:" + Thread.currentThread().getId());
        splitListEncodeDataToAppLayer(encodeInfo);
    }

    @Override
    public void onDoTaskTimeout(TaskRunnable task, Long taskId, boolean periodicTask, Object sender, Object receiver, byte[] data,
                                List<EncodeDataType> encodeInfo) {

    }

    /**
     * Shared by both task stages, encoding and app-layer grouping, and closed in resetProtocol.
     */
    private TaskManager taskManager = new TaskManager();

    /**
     * First stage: turns one queued command into the list of encoded pieces and schedules the
     * second stage on the same task manager.
     */
    private TaskRunnable.TaskListener<CmdIdKeyObject> encodeCmdIdKeyObjectTaskListener = new TaskRunnable.TaskListener<CmdIdKeyObject>() {
        @Override
        public void onDoTask(TaskRunnable task, Long taskId, boolean periodicTask, boolean infiniteTask, Object sender, Object receiver, byte[] data, CmdIdKeyObject object) {
            if (object == null) {
                return;
            }
            // Only one command is encoded and sent at a time: startEncodeCmdIdKeyObject claimed
            // canSend before it started this worker.
            List<EncodeDataType> list = null;
            int cmdId = object.getCmdId();
            int key = object.getKey();
            Object obj = object.getObject();
            // Each cmdId picks one encoder method. Some encoders take only the key and ignore the
            // object.
            switch (cmdId) {
                case ProtocolMarco.cmd.UPLOAD_SET_CMDID:
                    list = bleEncodeData.encodePublicCtrlData(key, obj);
                    break;
                case ProtocolMarco.cmd.UPLOAD_ANDRIOD_MSG_CMDID:
                    list = bleEncodeData.encodePublicAndroidInfoData(key, obj);
                    break;
                case ProtocolMarco.cmd.UPLOAD_GET_RT_DAT_CMDID:
                    list = bleEncodeData.encodePublicGetData(key);
                    break;
                case ProtocolMarco.cmd.UPLOAD_GET_NRT_DAT_CMDID:
                    list = bleEncodeData.encodePublicGetNrtData(key);
                    break;
                case ProtocolMarco.cmd.UPLOAD_GET_SACLE_DAT_CMDID:
                    list = bleEncodeData.encodePublicScaleCommandData(key, obj);
                    break;

                case ProtocolMarco.cmd.UPLOAD_GET_FILE_DATA_CMDID:
                    list = bleEncodeData.encodePublicAccessFileData(key, obj);
                    break;
                // This cmdId is matched as a bare literal and sent to the hub encoder.
                case 7:
                   list= bleEncodeData.encodePublicAccessHubData(key, obj);
                    break;
                default:
                    break;
            }
            // An unknown cmdId, or an encoder that returns an empty list, sends nothing. The slot
            // is then given back and the next command is started.
            if (list != null && !list.isEmpty()) {
                Log.i(TAG, "encodeCmdIdKeyObjectTaskListener onDoTask cmdId:" + cmdId + " key:" + key + " taskId:" + taskId + " extraInfo:" + object + " object:" + obj + "\nthread:" + Thread.currentThread().getName() + " " + Thread.currentThread().getId());
                // The second task reuses the command's task id, so log lines from both stages
                // share one id.
                TaskRunnable<List<EncodeDataType>> temp = new TaskRunnable<>(taskId, 1);
                temp.setTaskListener(ProtocolManager.this);
                temp.setExtraInfo(list);
                taskManager.doTask(false, temp, 0, 0);
            } else {
                setCanSend(true);
                startEncodeCmdIdKeyObject();
            }
        }

        @Override
        public void onDoTaskTimeout(TaskRunnable task, Long taskId, boolean periodicTask, Object sender, Object receiver, byte[] data, CmdIdKeyObject extraInfo) {

        }
    };
    /**
     * Sequence for CmdIdKeyObject task ids, reset to 0 in resetProtocol.
     */
    private long taskId = 0;
    /**
     * True when no command is being encoded or sent. It is guarded by the instance lock through
     * isCanSend and setCanSend.
     */
    private boolean canSend = true;

    /**
     * Post-increment under the lock: the first command gets 0 and the next gets 1, even when
     * callers on different threads queue at the same time.
     */
    private synchronized long getTaskId() {
        return taskId++;
    }

    private void cacheCmdIdKeyObject(int cmdId, int key, Object obj) {
        // The id is taken when the command is queued, not when it is sent, so ids follow queue
        // order.
        CmdIdKeyObject cmdIdKeyObject = new CmdIdKeyObject(getTaskId(), cmdId, key, obj);
        cmdIdKeyObjectList.add(cmdIdKeyObject);
        Log.i(TAG, "cacheCmdIdKeyObject cmdId" + cmdId + " key:" + key + " thread id:" + Thread.currentThread().getId() + " cmdIdKeyObject:" + cmdIdKeyObject);
        // A new command is dispatched at once only if the channel is idle, which
        // startEncodeCmdIdKeyObject checks. Otherwise it waits in the list for event 5 or 6.
        startEncodeCmdIdKeyObject();
    }

    /**
     * Vector, because callers on any thread add to it while startEncodeCmdIdKeyObject removes from
     * it.
     */
    private List<CmdIdKeyObject> cmdIdKeyObjectList = new Vector<>();

    /**
     * Synchronized, so the canSend check, the removal and the claim happen as one step. Two
     * threads can't both start a command.
     */
    private synchronized void startEncodeCmdIdKeyObject() {
        if (!isCanSend() || cmdIdKeyObjectList.isEmpty()) {
            return;
        }
        // Commands are taken in FIFO order, one per call. The slot is claimed here, and each later
        // command is started only when a send-complete event reports that the app layer can take
        // a new task.
        CmdIdKeyObject cmdIdKeyObject = cmdIdKeyObjectList.remove(0);
        if (cmdIdKeyObject == null) {
            return;
        }
        //阻止新的编码任务，直到当前数据发送完成
        setCanSend(false);
        TaskRunnable<CmdIdKeyObject> temp = new TaskRunnable<>(cmdIdKeyObject.getTaskId(), 1);
        temp.setTaskListener(encodeCmdIdKeyObjectTaskListener);
        temp.setExtraInfo(cmdIdKeyObject);
        Log.i(TAG, "startEncodeCmdIdKeyObject taskId:" + cmdIdKeyObject.getTaskId() + " thread id:" + Thread.currentThread().getId() + " cmdIdKeyObjectList:" + cmdIdKeyObjectList);
        // Encoding runs on a TaskManager worker, so this method returns without waiting for the
        // command to be encoded or sent.
        taskManager.doTask(false, temp, 0, 0);
    }


    /**
     * 收取数据到传输层
     */
    private void receiveDeviceDataToTransLayer(String macAddress, byte[] values) {
        // 将收到的数据给传输层
        Byte packetByte[] = new Byte[]{0, 0, 0, 0, 0,
                0, 0, 0, 0, 0,
                0, 0, 0, 0, 0,
                0, 0, 0, 0, 0};
        // Fills a 20-element buffer. For example, an 8-byte notification fills indices 0 to 7 and
        // leaves 8 to 19 as 0, while a 25-byte one keeps only its first 20 bytes.
        int copyLength = Math.min(values.length, packetByte.length);
        for (int i = 0; i < copyLength; i++) {
            packetByte[i] = values[i];
        }
        // The header is decoded for logging from the full incoming array, not from the 20-element
        // copy.
        LogUtils.decodeTransLayerHeader(values, true);

        if (values != null)
            Log.i(TAG, "蓝牙" + macAddress + " 接收到数据:" + HexUtil.encodeHexStr(values));
        // The transport layer gets the boxed 20-element copy and the MAC. It reports back through
        // appLayerRxDatHandle when a pull can follow.
        transLayerDataProcess.transLayerRecieveBlePkt(macAddress, packetByte);
    }

    /**
     * Moves data for this MAC from the transport layer into the app layer's receive container.
     * Parsing runs only when the pull succeeds. Each completed parse calls back into this method,
     * so pulling repeats until the transport layer has nothing more.
     */
    private void appLayerPullDatFromTransLayer(String macAddress) {
        boolean pullDatStatus = transLayerDataProcess.transLayerPullDat(macAddress, appLayerGroupData.getReceiveDataContainer());
        if (pullDatStatus) {
            //数据已放入AppLayer层，可以开始解析数据
            appLayerGroupData.parseReceiveData(macAddress);
        }
    }

    /**
     * Runs on the main looper and dispatches on msg.arg1, not msg.what. A message with any other
     * arg1 value is ignored.
     */
    public Handler appLayerHander = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.arg1) {
                case BLEPM_SEND_TRANS_LAYER_DAT_PKT_AGAIN_EVT:
                    LogUtils.e(TAG, BleConstanst.BLE_COMMUNICATION_DATA, "响应消息，传输层重发消息");
                    transLayerDataProcess.transLayerSendData(true);  //重发消息
                    break;
                case BLEPM_SEND_TRANS_LAYER_DAT_PKT_EVT:
                    LogUtils.i(TAG, BleConstanst.BLE_COMMUNICATION_DATA, "响应消息，传输层发送新消息");
                    transLayerDataProcess.transLayerSendData(false); //发送新的一包数据
                    break;
                case BLEPM_PUSH_DAT_TO_TRANS_LAYER:
                    LogUtils.i(TAG, BleConstanst.BLE_COMMUNICATION_DATA, "响应发送数据到传输层消息");
                    pushDataFromAppLayerToTransportLayer();
                    break;
                case BLEPM_PULL_DATA_FROM_TRANS_LAYER:  //应用层从传输层收取数据
                    // The pull event needs the device MAC as a String in msg.obj; without one it
                    // returns with no pull.
                    if (!(msg.obj instanceof String)) {
                        return;
                    }
                    String macAddress = (String) msg.obj;
                    appLayerPullDatFromTransLayer(macAddress);
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * Reacts to transport-layer send events: sends the next packet, arms or stops the resend
     * timer, disconnects, or moves on to the next container or command.
     */
    private void transLayerTxEventHandle(int event, boolean isNrtDat) {
        switch (event) {
            case TransLayerDataProcess.TRANS_TX_RECEIVE_APP_LAYER_DAT_SUCCESS: //传输层接收应用层数据成功
                LogUtils.i(TAG, BleConstanst.BLE_COMMUNICATION_DATA, "传输层发送数据类型完成，发送下一条数据----TRANS_TX_RECEIVE_APP_LAYER_DAT_SUCCESS thread id:" + Thread.currentThread().getId());
                //启动发送一包数据
                transLayerDataProcess.transLayerSendData(false);
                break;
            case TransLayerDataProcess.TRANS_TX_TIMEOUT_TIMING_START: //大包数据接收倒计时启动
                LogUtils.i(TAG, BleConstanst.BLE_COMMUNICATION_DATA, "定时检查传输层大包数据发送是否成功----TRANS_TX_TIMEOUT_TIMING_START thread id:" + Thread.currentThread().getId());
                // The timer is keyed by the target MAC, so the ACK case and resetProtocol stop
                // this same timer. It waits 500 ms for non-real-time data and 1000 ms otherwise,
                // and on expiry resends the current packet.
                BleTimerUtil.startTimerMsg(new TimerEventType(BleMsgWhat.PROTOCOL_DATA_SEND_EVT, ProtocolEvent.PRTL_TRANSLAYER_BIG_PKT_SEND_AGAIN_EVT, getTargetDeviceMac()), isNrtDat ? 500 : 1000, false, new TimerEventCallback() {
                    @Override
                    public void onTimeCallback() {
                        LogUtils.i(TAG, BleConstanst.BLE_COMMUNICATION_DATA, "定时检查传输层数据发送 时间到，数据发送不成功----发送消息重发数据");
                        transLayerDataProcess.transLayerSendData(true);
                    }
                });
                break;
            case TransLayerDataProcess.TRANS_TX_SEND_DAT_NOT_COMPLETE:  //大包数据未发射结束
                LogUtils.e(TAG, BleConstanst.BLE_COMMUNICATION_DATA, "传输层发送数据类型未完成，发送下一包数据----TRANS_TX_SEND_DAT_NOT_COMPLETE thread id:" + Thread.currentThread().getId());
                //启动发送一包数据
                transLayerDataProcess.transLayerSendData(false);
                break;
            case TransLayerDataProcess.TRANS_TX_SEND_DAT_FAIL_EXCEED_RETRY_TIMES:  //数据输出次数超过最大数
                LogUtils.i(TAG, BleConstanst.BLE_COMMUNICATION_DATA, BleConstanst.BLE_PROTOCOL_APP2DEV + "数据输出次数超过最大数，断开连接 thread id:" + Thread.currentThread().getId());
                // Too many retries ends the connection rather than the single command; canSend is
                // not released here.
                controllerOperation.disconnect(true);
                break;
            case TransLayerDataProcess.TRANS_TX_SEND_DAT_SUCCESS_NO_NEED_ACK:  //传输层发送数据成功，发送消息将应用层数据发送到传输层
                LogUtils.i(TAG, BleConstanst.BLE_COMMUNICATION_DATA, "传输层发送数据成功，发送消息将应用层数据发送到传输层----TRANS_TX_SEND_DAT_SUCCESS_NO_NEED_ACK thread id:" + Thread.currentThread().getId());
                // If the app layer can take a new task, the command is fully sent and the next
                // queued command may start. Otherwise more containers of this command remain, and
                // the next one is pushed.
                if (appLayerGroupData.canCreateNewSendTask()) {
                    setCanSend(true);
                    startEncodeCmdIdKeyObject();
                } else {
                    pushDataFromAppLayerToTransportLayer();
                }
                break;
            case TransLayerDataProcess.TRANS_TX_SEND_DAT_SUCCESS_REPLY_ACK_OK:  //传输层发送大包数据成功，收到ACK，发送消息可将应用层数据发送到传输层
                LogUtils.w(TAG, BleConstanst.BLE_COMMUNICATION_DATA, "传输层发送大包数据成功，收到ACK，发送消息可将应用层数据发送到传输层----TRANS_TX_SEND_DAT_SUCCESS_REPLY_ACK_OK thread id:" + Thread.currentThread().getId());
                LogUtils.w(TAG, BleConstanst.BLE_COMMUNICATION_DATA, "停止大包数据发送是否成功定时任务");
                // The resend timer is stopped before the next data starts. Otherwise it could fire
                // and resend a packet that was already acknowledged.
                BleTimerUtil.stopTimerMsg(new TimerEventType(BleMsgWhat.PROTOCOL_DATA_SEND_EVT, ProtocolEvent.PRTL_TRANSLAYER_BIG_PKT_SEND_AGAIN_EVT, getTargetDeviceMac()));
                if (appLayerGroupData.canCreateNewSendTask()) {
                    setCanSend(true);
                    startEncodeCmdIdKeyObject();
                } else {
                    pushDataFromAppLayerToTransportLayer();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Only the data-available event starts a pull; all other receive events are ignored here.
     */
    private void transLayerRxEventHandle(String macAddress, int event) {
        switch (event) {
            case TransLayerDataProcess.TRANS_RX_RECIEVE_DATA_AVAILABLE:  //单包数据解析成功，继续获取传输层数据
                appLayerPullDatFromTransLayer(macAddress);
                break;
            default:
                break;
        }
    }

    /**
     * Adapter that TransLayerDataProcess calls; it routes each event to the matching handler in
     * this class.
     */
    private TransLayerDataProcess.AppLayerCallback appLayerCallback = new TransLayerDataProcess.AppLayerCallback() {

        @Override
        public void appLayerTxEventHandle(int event, boolean isNrtDat) { //应用层发送数据的事件处理接口
            transLayerTxEventHandle(event, isNrtDat);
        }

        @Override
        public void appLayerRxDatHandle(String macAddress, int event) { //应用层接收数据的事件处理接口
            transLayerRxEventHandle(macAddress, event);
        }

    };

    /**
     * Known and unknown parsed data both go to onAnalyzedData with the same arguments. Completion
     * starts the next pull.
     */
    private AppLayerGroupData.ParseRecieveDataCallback parseRecieveDataCallback = new AppLayerGroupData.ParseRecieveDataCallback() {
        /**
         * 数据接收完成后，触发该接口。表示一条协议数据解析完毕。
         */
        @Override
        public void onParseRecieveDataComplete(String macAddress) {
            onParseRecieveDataCompleteHandle(macAddress);
        }

        @Override
        public void onParseRecieveData(String macAddress, int cmdId, int key, Object obj) {
            onAnalyzedData(macAddress, cmdId, key, obj);
        }

        @Override
        public void onParseReceiveUnknownData(String macAddress, int cmdId, int key, Object response) {
            onAnalyzedData(macAddress, cmdId, key, response);
        }

    };

    private void onParseRecieveDataCompleteHandle(String macAddress) {
        //重新尝试拉取数据
        appLayerPullDatFromTransLayer(macAddress);
    }

    /**
     * 当连接断开后，如果非实时数据未解析完毕，则单独去解析非实时数据
     */
    public void getSyschDataWhenDisconnect(String macAddress) {
        // Parses the non-real-time data already received without pulling from the transport layer,
        // which the disconnect has stopped feeding.
        appLayerGroupData.parseRecieveNrtDataWhenBleDisconnect(macAddress);
    }

    private AppLayerGroupData.ParseRecieveDataCallback scaleParsedDataCallback;

    public AppLayerGroupData.ParseRecieveDataCallback getScaleParsedDataCallback() {
        return scaleParsedDataCallback;
    }

    public void setScaleParsedDataCallback(AppLayerGroupData.ParseRecieveDataCallback scaleParsedDataCallback) {
        this.scaleParsedDataCallback = scaleParsedDataCallback;
    }

    private String macAddress;

    @Override
    public void setTargetDeviceMac(String macAddress) {
        LogUtils.i(TAG, BleConstanst.SDK_PROTOCOL, "setTargetDeviceMac mac:" + macAddress);
        this.macAddress = macAddress;
        appLayerGroupData.setMac(macAddress);
        transLayerDataProcess.setMac(macAddress);

    }

    @Override
    public String getTargetDeviceMac() {
        // Logs on every call, including each time the resend timer is started or stopped.
        LogUtils.i(TAG, BleConstanst.SDK_PROTOCOL, "getTargetDeviceMac mac:" + macAddress);
        return macAddress;
    }

    /**
     * Read by startEncodeCmdIdKeyObject under the same lock that guards the flag.
     */
    public synchronized boolean isCanSend() {
        return canSend;
    }

    public synchronized void setCanSend(boolean canSend) {
        this.canSend = canSend;
    }
}
