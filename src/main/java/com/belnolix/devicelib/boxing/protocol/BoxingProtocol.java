/*
 * Boxing protocol layer on top of ProtocolManager: it gates outgoing app commands, drives the
 * pairing handshake and parses incoming punch data. Outgoing commands pass through
 * pushAPPDataToAnalyzer, which drops them until a device-support reply (cmd 3 key 1) sets
 * isProtocolReady, except for the few commands that start the handshake. Incoming frames reach
 * onAnalyzedData and are routed by command id. Their parsers turn int arrays into RealTimeFistInfo
 * records or append history records to fistInfoBaseList. The history list grows across frames and
 * is emptied only by initProtocol, resetProtocol and clearHistoryCache.
 */
package com.belnolix.devicelib.boxing.protocol;

import android.util.Log;

import com.belnolix.devicelib.base.control.interfaces.DataChangeCallBack;
import com.belnolix.devicelib.base.protocol.entity.DeviceSupportEntity;
import com.belnolix.devicelib.base.protocol.entity.NrtDataTypeModel;
import com.belnolix.devicelib.base.protocol.interfaces.ProtocolDataCallback;
import com.belnolix.devicelib.base.protocol.protocol.ProtocolManager;
import com.belnolix.devicelib.boxing.protocol.entity.FistInfoBase;
import com.belnolix.devicelib.boxing.protocol.entity.FistType;
import com.belnolix.devicelib.boxing.protocol.entity.RealTimeFistInfo;
import com.belnolix.devicelib.utils.BleConstanst;
import com.belnolix.devicelib.utils.HexUtil;
import com.belnolix.devicelib.utils.LogUtils;
import com.belnolix.devicelib.utils.TimeUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public class BoxingProtocol extends ProtocolManager {

    private final static String  TAG = BoxingProtocol.class.getSimpleName();
    private static final int REAL_TIME_DATA_FIST_CNT_BYTE_CNT = 2;//实时数据拳击次数占用的字节数
    /**
     * 15 is the 2-byte count plus a 13-byte record; 21 is the 2-byte count plus a 19-byte record
     * that carries time.
     */
    private static final int REAL_TIME_DATA_WITHOUT_UTC_LENGTH = 15;//实时数据-无UTC数据
    private static final int REAL_TIME_DATA_WITH_UTC_LENGTH = 21;//实时数据-有UTC数据
    /**
     * 13 bytes are type 1 + out time 2 + in time 2 + power 2 + speed 3 + distance 3; the 19-byte
     * form adds 6 time bytes.
     */
    private static final int COMMON_DATA_WITHOUT_UTC_LENGTH = 13;//通用数据-无UTC数据
    private static final int COMMON_DATA_WITH_UTC_LENGTH = 19;//通用数据-有UTC数据
    /**
     * A history frame is one count byte followed by that many 19-byte records.
     */
    private static final int HISTORY_DATA_FIST_CNT_BYTE_CNT = 1;//历史数据拳击次数占用的字节数


    /**
     * Set from the cmd 3 key 1 reply; while it is null, checkDeviceIsSupport lets every command
     * through.
     */
    private DeviceSupportEntity deviceSupport = null;// 设备可支持功能
    private boolean isProtocolReady = false;// 拳击协议是否已准备就绪，当配对成功且收到设备支持后即认为协议可发送正常数据

    /**
     * Read only by the version handler when it decides whether to send the support queries; this
     * class only ever assigns it true.
     */
    private boolean isPairedSuccess = true;// 是否已经调用设备支持-即是否已经配迷成功


    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * The history parser returns this list object itself, so clearing it also empties a list
     * already handed on.
     */
    private List<FistInfoBase> fistInfoBaseList = new ArrayList<>();//历史拳击数据集合

    public BoxingProtocol(){
        super();
    }
    public BoxingProtocol(ProtocolDataCallback protocolDataCallback, DataChangeCallBack dataChangeCallBack){
        super(protocolDataCallback,dataChangeCallBack);
    }


    /**
     * 协议层 sdk内初始化
     */
    @Override
    public void initProtocol() {
        LogUtils.i(TAG,BleConstanst.SDK_PROTOCOL,"拳击创建协议对象");
        super.initProtocol();

        // Clears history and restores the start flags, so a new session is gated until the support
        // reply arrives.
        fistInfoBaseList.clear();

        deviceSupport = null;
        isProtocolReady = false;
        isPairedSuccess = true;
    }

    /**
     * 断开连接后，清除数据
     */
    @Override
    public void resetProtocol(){
        super.resetProtocol();

        // Same field reset as initProtocol, so a reconnect starts gated again.
        fistInfoBaseList.clear();

        deviceSupport = null;
        isProtocolReady = false;
        isPairedSuccess = true;
    }

    /**
     * Rejected commands return before the base class sees them. After a pairing command (cmd 1 key
     * 17) is forwarded, the support and last-sync requests are sent. They re-enter this method and
     * pass the gate because cmd 3 keys 1 and 2 are exempt.
     */
    @Override
    public void pushAPPDataToAnalyzer(int cmdid, int key, Object object) {
        //数据拦截-拦截没有准备就绪的数据
        if(isInterceptCommand(cmdid,key))return;


        super.pushAPPDataToAnalyzer(cmdid, key, object);

        switch(cmdid) {
                //配对
            case 1:
                switch(key){
                    //获取设备通信数据
                    case 17:
                        LogUtils.i(TAG, BleConstanst.BLE_FLOW_KEY_CONNECT, "APP获取设备支持类型");
                        //开始配对
                        isPairedSuccess = true;
                        //配对，获取设备支持功能
                        getDeviceoriginalData();
                        break;
                }
                break;
        }


    }

    @Override
    public void clearHistoryCache(int cmdId, int key, Object object){
        // Runs after the base class clears its own cache, so the next history download starts from
        // an empty list.
        super.clearHistoryCache(cmdId, key, object);
        //清除拳击历史数据集合
        fistInfoBaseList.clear();
        Log.i(TAG,"clearHistoryCache after clear fistInfoBaseList:"+ fistInfoBaseList );
    }

    @Override
    public void onDataToApp(byte[] values, UUID characterUUID, String mac) {
        super.onDataToApp(values, characterUUID, mac);
    }

    /**
     * Runs the boxing parser first. For cmd 1 and 4 the parser's result replaces object, so the
     * base class receives a RealTimeFistInfo, the history list, or null for an unrecognised frame.
     * Cmd 3 and 5 only update state and forward the original object.
     */
    @Override
    public void onAnalyzedData(String mac,int cmdid, int key, Object object){
        switch(cmdid){
            //配对
            case 1:
                object = onParseReceiveRtDataHandle(mac,cmdid, key, object);
                break;

            //获取支持事项
            case 3:
                onParseRecieveGetRtDataHandle(cmdid, key, object);
                break;
            case 4:
                object = onParseReceiveNrtDataHandle(mac,cmdid, key, object);
                break;
            case 5:
                onParseRecieveVersionHandle(key, object);
                break;

        }
        super.onAnalyzedData(mac,cmdid, key, object);
    }

    /**
     * 设备支持设置
     * @param cmdid
     * @param key
     * @param object
     */
    private void onParseRecieveGetRtDataHandle(int cmdid,int key,Object object) {
        switch(key){
            //设备已支持的命令和数据
            case 1:
                if(object instanceof DeviceSupportEntity){
                    deviceSupport = (DeviceSupportEntity)object;
                }
                // Readiness is set even when the reply is not a DeviceSupportEntity; deviceSupport
                // then stays null.
                isProtocolReady = true;
                break;

        }
    }

    /**
     * app下发拦截
     * @param cmdid
     * @param key
     * @return true,拦截;false,不拦截；
     */
    private  boolean isInterceptCommand(int cmdid, int key){

        // The readiness check runs before the support check, and either one rejecting means the
        // command is dropped.
        LogUtils.e(TAG, BleConstanst.BLE_PROTOCOL_APP2DEV,
                BleConstanst.BLE_APP_LAYER_RAW_DATA + "      cmdid==" + cmdid + "  Key==" + key);
        //协议没有准备就绪，无法下发数据
        if (checkIsIntercept(cmdid, key)) {
            LogUtils.e(TAG, BleConstanst.BLE_DATA_TRANSFER,
                    "设备通信未准备就绪，无法下发数据");
            return true;
        }

        //检查设备是否支持
        if (!checkDeviceIsSupport(cmdid, key)) {
            LogUtils.e(TAG, BleConstanst.BLE_DATA_TRANSFER, "设备不支持");
            return true;
        }
        return false;
    }


    /**
     * Without a support reply this returns true. Cmd 1 and 2 go to per-key checks, and other
     * commands count as supported.
     */
    private boolean checkDeviceIsSupport(int cmdid, int key) {
        if(deviceSupport == null){
            return true;
        }
        //通知
        switch(cmdid){
            //通知
            case 1:
                return checkRemindSupport(key);
            case 2://android设置
                return checkAndroidSupport(key);
        }
        return true;
    }

    /**
     * android配置类命令
     * @param key
     * @return
     */
    private  boolean checkAndroidSupport(int key) {

        return true;
    }

    /**
     * 通知类命令
     * @param key
     * @return
     */
    private  boolean checkRemindSupport(int key) {

        return true;
    }
    /**
     * 检查是否拦截
     * 协议未准备就绪时，除下列命令外的所有命令都需要拦截
     * @param cmdid
     * @param key
     * @return true,表示拦截;false,表示不拦截
     */
    private  boolean checkIsIntercept(int cmdid, int key) {
        // Starts from "intercept when not ready" and clears it for the four handshake commands.
        // Before readiness, cmd 3 key 2 gives false and is sent, while cmd 2 key 5 gives true and
        // is dropped. Once ready, the result is false for every command.
        boolean res = !isProtocolReady;

        switch(cmdid) {
            //通知
            case 1:
                if (key == 18) {
                    res = false;
                }
                if(key == 17){
                    res = false;
                }
                break;
            case 3:
                //获取上次同步时间
                if(key == 2){
                    res = false;
                }
                //获取设备支持类型
                if(key == 1){
                    res = false;
                }

                break;
        }
        return res;
    }

    /**
     * 5-android设备通信回调
     * 设备给APP的版本信息
     * @param key
     * @param object
     */
    private void onParseRecieveVersionHandle(int key, Object object) {
        switch(key) {
                //传输层版本号
            case 1:
                // A direct cast, so a key 1 payload must be an Integer.
                int trLayerversion = (Integer) object;
                LogUtils.w(TAG, BleConstanst.BLE_COMMUNICATION_DATA,"设备上传传输层版本号=="+trLayerversion);
                //需要android获取设备支持类型
                if(isPairedSuccess){
                    getDeviceoriginalData();
                }
                break;
        }
    }

    /**
     * 配对后的初始化操作
     */
    private void getDeviceoriginalData(){
        //获取设备支持类型
        LogUtils.i(TAG, BleConstanst.BLE_COMMUNICATION_DATA,"APP获取设备支持类型");
        // Support is requested before the last-sync time. Both go through pushAPPDataToAnalyzer
        // and pass its gate as exempt cmd 3 keys.
        getSupport();
        LogUtils.i(TAG, BleConstanst.BLE_COMMUNICATION_DATA,"APP获取上次同步是时间");
        LogUtils.i(TAG, BleConstanst.BLE_FLOW_KEY_CONNECT, "APP获取上次同步是时间");
        getSyncLastUtc();

    }
    /**
     * 获取设备支持类型
     */
    public void getSupport() {
        // Its reply, handled in onParseRecieveGetRtDataHandle, is what sets isProtocolReady.
        pushAPPDataToAnalyzer(3, 1, null);
    }
    /**
     * 获取上次同步是时间
     */
    public void getSyncLastUtc() {
        pushAPPDataToAnalyzer(3, 2, null);
    }




    /**
     * 接到来自设备发来的通知信息
     * @param mac
     * @param cmdid
     * @param key
     * @param object
     * @return
     */
    private Object onParseReceiveRtDataHandle(String mac,int cmdid, int key, Object object) {
        Object ret = null;
        switch (key) {
            //实时拳击数据
            case BoxingMacro.DownloadKey.KEY_REAL_TIME_FIST_INFO:
                // Only int arrays of 15 or 21 elements are parsed; any other key, type or length
                // returns null.
                if(object instanceof int[]){
                    int[] data = (int[])object;
                    //获取拳击次数
                    if(data.length == REAL_TIME_DATA_WITHOUT_UTC_LENGTH ||
                            data.length == REAL_TIME_DATA_WITH_UTC_LENGTH){
                        int index = REAL_TIME_DATA_FIST_CNT_BYTE_CNT;
                        // The record runs from element 2 to the end, so its length is 13 or 19,
                        // the two sizes parseRealTimeFistInfo accepts.
                        RealTimeFistInfo realTimeFistInfo = parseRealTimeFistInfo(data,index,data.length-REAL_TIME_DATA_FIST_CNT_BYTE_CNT);
                        if(null != realTimeFistInfo){
                            // The count is read from elements 0 and 1 only after the record parse
                            // has succeeded.
                            index = 0;
                            //获取拳击次数
                            realTimeFistInfo.setFistNum(HexUtil.byteIntArrayToInt(data[index++],data[index++]));
                            LogUtils.i(TAG,BleConstanst.SDK_AIP_DATA,"onParseReceiveRtDataHandle mac:"+mac+" 实时拳击数据"+"\ndata:"+Arrays.toString(data)+"\nrealTimeFistInfo:"+realTimeFistInfo);
                            ret = realTimeFistInfo;
                        }
                    }
                }
                break;
        }
        return ret;
    }

    /**
     * 拳击实时数据解析
     * @param data
     * @param offset
     * @param length
     * @return
     */
    private RealTimeFistInfo parseRealTimeFistInfo(int[] data,int offset,int length){
        // Rejects null data, a non-positive offset, an array shorter than offset plus length, and
        // any length other than 13 or 19. Both callers pass an offset of at least 1.
        boolean paramValid = data != null && offset > 0 && length > 0 && data.length >= offset+length &&
                (length == COMMON_DATA_WITHOUT_UTC_LENGTH || length == COMMON_DATA_WITH_UTC_LENGTH);

        if(!paramValid){
            return null;
        }

        int index = offset;
        RealTimeFistInfo realTimeFistInfo = new RealTimeFistInfo();

        //第1个字节为拳击类型
        int fisttype = HexUtil.byteIntArrayToInt(data[index++]);
       realTimeFistInfo.setFistType(FistType.getInstance(fisttype));

        //2个字节为拳出时间
        int time_out = HexUtil.byteIntArrayToInt(data[index++],data[index++]);
        realTimeFistInfo.setFistOutTime(time_out);

        //2个字节为拳回时间
        int time_in = HexUtil.byteIntArrayToInt(data[index++],data[index++]);
        realTimeFistInfo.setFistInTime(time_in);

        //2个字节为拳击功率
        int fist_power = HexUtil.byteIntArrayToInt(data[index++],data[index++]);
        // Power is divided by 100 and speed and distance by 1000, so a raw power of 1234 becomes
        // 12.34; the out and in times are stored raw.
        realTimeFistInfo.setFistPower(fist_power/100.0);

        //3个字节为拳速
        int fist_speed = HexUtil.byteIntArrayToInt(data[index++],data[index++],data[index++]);
        realTimeFistInfo.setFistSpeed(fist_speed/1000.0);

        //3个字节为冲程
        int fist_distance = HexUtil.byteIntArrayToInt(data[index++],data[index++],data[index++]);
        realTimeFistInfo.setFistDistance(fist_distance/1000.0);

        //6个字节为utc值
        if(length == COMMON_DATA_WITH_UTC_LENGTH){
            //本地时区

            // 4 bytes of seconds scaled to milliseconds plus 2 bytes added directly as
            // milliseconds, minus the zone and daylight-saving offset, e.g. 100 s and 250 give
            // 100250 minus the offset.
            long timeStamp = (HexUtil.byteIntArrayToLong(data[index++],data[index++],data[index++],data[index++])*1000) + (HexUtil.byteIntArrayToLong(data[index++],data[index++]))
                    - TimeUtils.getZoneOffset() * 1000L;
            LogUtils.i(TAG,BleConstanst.SDK_AIP_DATA,"parseRealTimeFistInfo timeStamp:"+timeStamp+" time:"+simpleDateFormat.format(timeStamp));
            // Records without the 6 time bytes are returned with utc left unset.
            realTimeFistInfo.setUtc(timeStamp);
        }

        return realTimeFistInfo;
    }

    /**
     * 历史数据解析
     * @param mac
     * @param cmdid
     * @param key
     * @param object
     * @return
     */
    private Object onParseReceiveNrtDataHandle(String mac,int cmdid, int key, Object object) {
        Object ret = null;

        //数据结构，第1个字节为历史拳击次数，后面为所有的拳击次数的数据

        switch (key) {
            // The end marker returns the accumulated list only when its payload is an
            // NrtDataTypeModel; otherwise it returns null.
            case BoxingMacro.DownloadKey.DOWNLOAD_NRT_END_KEY:
                //成功获取到历史数据回调
                LogUtils.i(TAG,BleConstanst.SDK_AIP_DATA," 解析拳击历史数据结束 object:"+object);
                if(object instanceof NrtDataTypeModel){
                    LogUtils.i(TAG,BleConstanst.SDK_AIP_DATA,"onParseReceiveNrtDataHandle mac:"+mac+" 拳击历史数据:\n"+ fistInfoBaseList);
                    ret = fistInfoBaseList;
                }
                break;

            case BoxingMacro.DownloadKey.KEY_HISTORY_FIST_INFO:
                if(object instanceof int[]){
                    int[] data = (int[])object;
                    LogUtils.i(TAG,BleConstanst.SDK_AIP_DATA," 合法的拳击历史数据:"+Arrays.toString(data));
                    //获取拳击次数
                    if(data.length < (HISTORY_DATA_FIST_CNT_BYTE_CNT + COMMON_DATA_WITH_UTC_LENGTH)){
                        // Frames shorter than 20 elements, one count byte plus one timed record,
                        // return null.
                        break;
                    }

                    // data[0] is the record count. The frame is accepted only if the rest is an
                    // exact multiple of 19 equal to that count, so 39 elements with count 2
                    // passes: (39-1)/19 = 2 with remainder 0.
                    int historyFistNum = data[0];
                    if(((data.length - HISTORY_DATA_FIST_CNT_BYTE_CNT)/COMMON_DATA_WITH_UTC_LENGTH == historyFistNum) && ((data.length - HISTORY_DATA_FIST_CNT_BYTE_CNT)%COMMON_DATA_WITH_UTC_LENGTH == 0)){

                        int index = HISTORY_DATA_FIST_CNT_BYTE_CNT;
                        //历史数据单个结构体同相时数据，所以可共用同一个解析，依次解析历史数据
                        for(int i = 0;i < historyFistNum;i++){
                            // Each record is parsed with the 19-byte timed layout. A null result
                            // is skipped, but index still advances by 19.
                            FistInfoBase fistInfoBase = parseRealTimeFistInfo(data,index,COMMON_DATA_WITH_UTC_LENGTH);
                            if(null != fistInfoBase){
                                fistInfoBaseList.add(fistInfoBase);
                                LogUtils.i(TAG,BleConstanst.SDK_AIP_DATA,"onParseReceiveNrtDataHandle mac:"+mac+" 拳击历史数据单项:"+fistInfoBase);
                            }
                            index += COMMON_DATA_WITH_UTC_LENGTH;
                        }
                        // Returns the whole accumulated list, including records from earlier
                        // frames.
                        ret = fistInfoBaseList;
                    }
                }else{
                    // Non-array payloads are logged and return null; arrays that fail the length
                    // checks return null without this log.
                    LogUtils.i(TAG,BleConstanst.SDK_AIP_DATA," 不合法的拳击历史数据:"+object);
                }
                break;

        }
        return ret;
    }

}
