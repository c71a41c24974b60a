/*
 * Provides a base protocol layer between raw device traffic and the application: it implements
 * three callback interfaces and relays each event to an injected listener of the same kind.
 * Incoming bytes pass through onDeviceData to the data listener and then to the onDataToApp hook.
 * Decoded results pass through onAnalyzedData, which also routes a version report to the version
 * listener. Outgoing bytes go through onDataToDevice to the data-change listener. Subclasses
 * override the empty hooks (onDataToApp, clearHistoryCache, the target MAC accessors) and may
 * switch protocolType between the new and old protocol constants.
 */
package com.belnolix.devicelib.base.protocol;

import com.belnolix.devicelib.base.control.interfaces.ControllerOperation;
import com.belnolix.devicelib.base.control.interfaces.DataChangeCallBack;
import com.belnolix.devicelib.base.protocol.interfaces.GetDeviceVersionCallback;
import com.belnolix.devicelib.base.protocol.interfaces.ProtocolDataCallback;
import com.belnolix.devicelib.utils.BleConstanst;
import com.belnolix.devicelib.utils.LogUtils;

import java.util.UUID;

/**
 * @des 定义通用协议方法
 */
public abstract class CommonProtocol implements ProtocolDataCallback, DataChangeCallBack,GetDeviceVersionCallback {
    private static final String TAG =
            CommonProtocol.class.getSimpleName();
    /**
     *   新协议
     *   默认新协议
     * */
    public static final int NEW_PROTOCOL=1;
    /**
     *   旧协议
     * */
    public static final int OLD_PROTOCOL=2;
    //=====================callbacks===================
    protected ProtocolDataCallback protocolDataCallback;// 数据处理回调
    protected DataChangeCallBack dataChangeCallBack;// 数据交互回调
    protected ControllerOperation controllerOperation;// 控制器
    protected GetDeviceVersionCallback getDeviceVersionCallback;// 设备版本回调
    //=======================variables===============
    /**
     * 协议类型  1:新协议；2:旧协议；
     * */
    protected int protocolType = NEW_PROTOCOL;


    /**
     * Leaves every listener null; they must be supplied through the setters, and onDataToDevice
     * needs the data-change listener before it is first called.
     */
    public CommonProtocol() {
    }


    /**
     * The second argument becomes dataChangeCallBack, the target of onDataToDevice; the version
     * listener and the controller stay null.
     */
    public CommonProtocol(ProtocolDataCallback protocolDataCallback, DataChangeCallBack interactiveCallBack) {
        this.protocolDataCallback = protocolDataCallback;
        this.dataChangeCallBack = interactiveCallBack;
    }
    /**
     * 初始化--------------------------------------------
     */

    public void initProtocol() {
        LogUtils.i(TAG, BleConstanst.SDK_PROTOCOL, "初始化协议对象");
    }

    public void resetProtocol() {
        LogUtils.i(TAG, BleConstanst.SDK_PROTOCOL, "复位协议对象");
    }

    /**
     * Does nothing here, and getTargetDeviceMac returns null, so a subclass that tracks a target
     * device must override both.
     */
    public void setTargetDeviceMac(String targetDeviceMac){

    }

    public String getTargetDeviceMac(){
        return null;
    }

    /**
     * Only the command ID decides: IDs 4 and 6 count as history requests whatever the key and
     * value carry.
     */
    protected boolean checkIsHistoryDataRequest(int cmdid, int key, Object value) {
        if (cmdid == 4||cmdid==6) {
            return true;
        }
        return false;
    }

    /**
     * Matches command 5 with key 1 only when the value is an Integer, which is what lets the cast
     * in onAnalyzedData succeed.
     */
    protected boolean checkIsDeviceVersionData(int cmdid, int key, Object value) {
        if (cmdid == 5&&key==1&&value instanceof Integer) {
            return true;
        }
        return false;
    }

    protected void clearHistoryCache(int cmdid, int key, Object value) {
    }
    /**
     * 协议版本set/get-----------------------------------
     * */
    /**
     * 获取协议类型
     * */
    public int getProtocolType() {
        return protocolType;
    }
    /**
     * 设置协议类型
     * */
    public void setProtocolType(int protocolType) {
        this.protocolType = protocolType;
    }

    /**
     * Anything other than OLD_PROTOCOL counts as new, so an unexpected value such as 0 or 3 yields
     * true.
     */
    public boolean isNewProtocol(){
        if(protocolType==OLD_PROTOCOL){
            return false;
        }
        return true;
    }
    /**
     * 回调set
     * */
    public void setProtocolDataCallback(ProtocolDataCallback protocolDataCallback) {
        this.protocolDataCallback = protocolDataCallback;
    }

    public void setDataChangeCallBack(DataChangeCallBack dataChangeCallBack) {
        this.dataChangeCallBack = dataChangeCallBack;
    }

    public void setControllerOperation(ControllerOperation controllerOperation) {
        this.controllerOperation = controllerOperation;
    }

    public void setGetDeviceVersionCallback(GetDeviceVersionCallback getDeviceVersionCallback) {
        this.getDeviceVersionCallback = getDeviceVersionCallback;
    }
    /**
     * 核心操作===========================================
     *
     */

    //==============ProtocolDataCallback==========
    /**
     * 处理设备数据--------------------------------------------
     *
     * @param values
     * @param characterUUID
     */
    @Override
    public void onDeviceData(byte[] values, UUID characterUUID, String mac) {
        //分包数据处理回调
        if (protocolDataCallback != null) {
            // The listener sees the raw packet before the subclass hook onDataToApp runs; both get
            // the same array and MAC.
            protocolDataCallback.onDeviceData(values, characterUUID, mac);
        }
        //=======协议层数据处理回复至应用层===      ==============
        // 具体的解析由应用层对接完成
        onDataToApp(values, characterUUID, mac);
    }

    /**
     * 数据解析完成后，是否需要推送的数据
     *
     * @param mac    设备地址
     * @param cmdid  (必传，每一种命令字都有唯一ID)
     * @param key    (这个字段要看数据是否需要二级值)
     * @param object (数据类型是不是单一类型数据/结构数据类型)
     */
    @Override
    public  void onAnalyzedData(String mac, int cmdid, int key, Object object) {
        // For command 5, key 1, value 7, the version listener receives 7 first, and the same tuple
        // is still forwarded to the data listener afterwards.
        if (checkIsDeviceVersionData(cmdid,key,object)) {
            onGetDeviceVersion(mac,(int)object);
        }
        if (protocolDataCallback != null) {
            protocolDataCallback.onAnalyzedData(mac, cmdid, key, object);
        }
    }

    /**
     * 接收数据分包，再传至sdk 解析,sdk 返回数据至应用层处理
     *
     * @param characteristic
     */
    @Override
    public void onDataToApp(byte[] characteristic, UUID characterUUID, String mac) {

    }


    /**
     * 相关的数据，不需要推送给应用层，只做数据解析的，在这里统一进行处理-----------------------------------------
     *
     * @param cmdid  (必传，每一种命令字都有唯一ID)
     * @param key    (这个字段要看数据是否需要二级值)
     * @param object (数据类型是不是单一类型数据/结构数据类型)
     */
    @Override
    public void pushAPPDataToAnalyzer(int cmdid, int key, Object object) {
        // History requests (command 4 or 6) trigger the clearHistoryCache hook; other commands are
        // absorbed here with no further action.
        if (checkIsHistoryDataRequest(cmdid, key, object)) {
            clearHistoryCache(cmdid, key, object);
        }
    }


    /**
     * @param values
     * @return
     * @function 将解析后的数据交给综合数据管理去处理
     */
    @Override
    public boolean onDataToDevice(byte[] values, String uuidID) {
        // There is no null check: dataChangeCallBack has to be set by the constructor or setter,
        // or this throws NullPointerException.
        return dataChangeCallBack.onDataToDevice(values, uuidID);
    }

    @Override
    public void onGetDeviceVersion(String mac,int deviceVersion) {
        if(getDeviceVersionCallback!=null){
            getDeviceVersionCallback.onGetDeviceVersion(mac,deviceVersion);
        }
    }
}
