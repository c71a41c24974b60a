/*
 * Protocol layer for the hub-configuration device that holds back outgoing commands until the
 * device is ready and rebuilds a Wi-Fi scan list from several packets. Outgoing commands pass
 * through pushAPPDataToAnalyzer, which drops them while isProtocolReady is false, except for a set
 * of 0x07 hub commands that are always allowed. Incoming data goes through onAnalyzedData: a
 * transport-layer version report (0x05/0x01) marks the protocol ready. Wi-Fi list packets
 * (0x08/0x09) are buffered in wifiListDataList and reported upward once, as one parsed list, after
 * the last packet arrives. initProtocol and resetProtocol put all three state fields back to their
 * starting values.
 */
package com.belnolix.devicelib.hubconfig.protocol;

import android.text.TextUtils;
import android.util.Log;

import com.belnolix.devicelib.base.control.interfaces.DataChangeCallBack;
import com.belnolix.devicelib.base.protocol.entity.hubconfig.ScannedWifiInfo;
import com.belnolix.devicelib.base.protocol.entity.hubconfig.WifiListData;
import com.belnolix.devicelib.base.protocol.entity.hubconfig.WifiModel;
import com.belnolix.devicelib.base.protocol.entity.hubconfig.WifiStaInfo;
import com.belnolix.devicelib.base.protocol.interfaces.ProtocolDataCallback;
import com.belnolix.devicelib.base.protocol.protocol.ProtocolManager;
import com.belnolix.devicelib.utils.BleConstanst;
import com.belnolix.devicelib.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class HubConfigProtocol extends ProtocolManager {

    private static final String TAG = HubConfigProtocol.class.getSimpleName();
    /**
     * This becomes true only in onParseRecieveVersionHandle; while it is false, checkIsIntercept
     * blocks every outgoing command except the listed 0x07 keys.
     */
    private boolean isProtocolReady = false; //协议是否开始发，让协议能通信。
    /**
     * Readiness is set only while this is true. Init, reset and the outgoing 0x01/0x11 command all
     * set it to true.
     */
    private boolean isPairedSuccess = true; //配对成功，true
    /**
     * Holds the packets of one Wi-Fi scan in arrival order. It is cleared on init or reset, when
     * the app requests a list (0x07/0x09), when a packet with index 0 arrives, and after the final
     * packet is merged.
     */
    private List<WifiListData> wifiListDataList = new ArrayList<>();
    public HubConfigProtocol() {
        super();
    }

    public HubConfigProtocol(ProtocolDataCallback protocolDataCallback, DataChangeCallBack dataChangeCallBack) {
        super(protocolDataCallback, dataChangeCallBack);
    }
    /**
     * 初始化协议
     */
    @Override
    public void initProtocol() {
        super.initProtocol();
        // After init, readiness must be earned again by a new transport-layer version report.
        isProtocolReady=false;
        isPairedSuccess = true ;
        wifiListDataList.clear();
    }

    /**
     * 重置协议
     */
    @Override
    public void resetProtocol() {
        super.resetProtocol();
        isProtocolReady=false;
        isPairedSuccess = true ;
        wifiListDataList.clear();
    }

    @Override
    public void pushAPPDataToAnalyzer(int cmdid, int key, Object object) {
        // The check runs before the superclass call, so a blocked command never reaches the base
        // analyzer and the state updates below are skipped too.
        if (isInterceptCommand(cmdid, key)) return;
        super.pushAPPDataToAnalyzer(cmdid, key, object);
        if (cmdid == 0x01) { //系统通用协议域
            switch (key) {
                case 0x11: // 获取设备支持类型
                    LogUtils.i(TAG, BleConstanst.BLE_FLOW_KEY_CONNECT, "APP获取设备支持类型");
                    isPairedSuccess = true ;
                    break;

                default:
                    break;
            }
        }
        if( 0x07 == cmdid ){
            switch ( key ){
                case 0x09 :
                    // A new list request drops partial packets from an earlier scan, so the reply
                    // is collected into an empty buffer.
                    wifiListDataList.clear();
                    break ;
                default: break;
            }
        }
    }

    @Override
    public void onDataToApp(byte[] values, UUID characterUUID, String mac) {
        super.onDataToApp(values, characterUUID, mac);
    }



    @Override
    public void onAnalyzedData(String mac, int cmdid, int key, Object object) {
        // When set, the generic superclass report is skipped, because the hub handler reports the
        // merged list itself. Other 0x08 keys go to both the hub handler and the superclass.
        boolean isIntercept = false;
        switch (cmdid) {
            case 0x03: // 获取设备信息域
                onParseRecieveGetRtDataHandle(cmdid, key, object);
                break;
            case 0x05: // 获取设备版本信息域
                onParseRecieveVersionHandle(key, object);
                break;
            case 0x08: // HUB配置协议域
                if(0x09 == key){
                    // WiFi列表由onParseReceiveHubDataHandle汇总后再上报
                    isIntercept = true;
                }
                onParseReceiveHubDataHandle(mac , cmdid ,key , object);
                break;
            default:
                break;
        }
        if (!isIntercept) {
            super.onAnalyzedData(mac, cmdid, key, object);
        }
    }



    /**
     * This switch has no cases, so every 0x03 key is ignored here; the data still reaches the
     * superclass through onAnalyzedData.
     */
    private void onParseRecieveGetRtDataHandle(int cmdid, int key, Object object) {

        switch (key) {
            default:
                break;
        }
    }

    /**
     * 判断是否拦截指令
     */
    private boolean isInterceptCommand(int cmdid, int key) {
        // Every outgoing command is logged here, including those that are then blocked.
        LogUtils.e(TAG, BleConstanst.BLE_PROTOCOL_APP2DEV, BleConstanst.BLE_APP_LAYER_RAW_DATA + "      cmdid==" + cmdid + "  Key==" + key);

        boolean interceptCommand = checkIsIntercept(cmdid, key);
        if (interceptCommand) {
            LogUtils.e(TAG, BleConstanst.BLE_DATA_TRANSFER, "设备通信未准备就绪，无法下发数据");
            return true;
        } else {
            return false;
        }
    }

    private boolean checkIsIntercept(int cmdid, int key) {
        // The starting value follows readiness. The 0x07 keys below override it to never blocked:
        // for example, cmdid 0x07 key 0x09 passes even before the version report, while 0x07 key
        // 0x08, or any other cmdid, is blocked until ready.
        boolean isIntercept = true;
        if (!isProtocolReady) {
            isIntercept = true;
        } else {
            isIntercept = false;
        }
        switch (cmdid) {
            case 0x07:
                switch ( key ){
                    case 0x01 : //HUB下拉菜单相关命令
                    case 0x02 : //连上HUB的设备个数命令
                    case 0x03 : //连上HUB的最后协议命令
                    case 0x04 : //HUB的速率指令
                    case 0x05 : //OTA升级指令
                    case 0x07 : //HUB的登录指令
                    case 0x09 : //Wifi列表信息指令
                    case 0x0A : //设置Hub登录密码指令
                    case 0x0B : //HUB指示灯反馈指令
                    case 0x0C : //HUB省电模式 指令
                    case 0x06 : //wifi连接信息
                        isIntercept = false ; break;
                    default:  break;
                }
                break;
            default:
                break;
        }
        return isIntercept;
    }

    private void onParseRecieveVersionHandle(int key, Object object) {
        switch (key) {
            case 0x01://传输层版本号
                // The payload must be an Integer, or the cast throws ClassCastException.
                int trLayerversion = (Integer) object;
                LogUtils.w(TAG, BleConstanst.BLE_COMMUNICATION_DATA, "设备上传传输层版本号==" + trLayerversion);
                // Once this is set, every outgoing command passes the check.
                if (isPairedSuccess) {
                    isProtocolReady = true;
                }
                break;
            default:
                break;
        }
    }

    private void onParseReceiveHubDataHandle(String mac, int cmdId, int key, Object object){
        switch ( key ){
            case 9:
                // A payload that is not WifiListData falls through, and nothing is reported for
                // it.
                if( object instanceof WifiListData ){
                    WifiListData wifiListData = (WifiListData) object ;
                    // Index 0 starts a new scan, so leftovers from an unfinished one are dropped
                    // first.
                    if( wifiListData.getPkgIndex() == 0 ){
                        wifiListDataList.clear();
                    }
                    // A packet whose WifiModel differs from the first buffered packet's is dropped
                    // without being added, so the buffer only ever holds one model.
                    if( wifiListDataList.size() > 0 && wifiListData.getWifiModel().getVal() != wifiListDataList.get(0).getWifiModel().getVal() ){
                        break ;
                    }
                    wifiListDataList.add( wifiListData );
                    // Completion is decided by the arriving packet's index alone. If totalPkgNum
                    // is 2, the list is merged when the packet with index 2 arrives, and missing
                    // earlier packets go unnoticed.
                    if( wifiListData.getPkgIndex() == wifiListData.getTotalPkgNum() ){ //接收完数据
                        List<ScannedWifiInfo> wifiInfoList = new ArrayList<>();
                        if( wifiListDataList.size() <= 0 ){
                            super.onAnalyzedData(mac, cmdId, key, wifiInfoList);
                            break ;
                        }
                        WifiModel wifiModel = wifiListDataList.get(0).getWifiModel();
                        StringBuffer stringBuffer = new StringBuffer();
                        for (WifiListData wifiListDataTemp : wifiListDataList) {
                            if( !TextUtils.isEmpty( wifiListDataTemp.getScannedWifiInfoStr() ) ){
                                stringBuffer.append(wifiListDataTemp.getScannedWifiInfoStr());
                            }
                        }
                        wifiListDataList.clear();
                        // The packet texts are joined in arrival order before splitting, so a line
                        // cut across two packets is rejoined. Removing CR lets both CRLF and LF
                        // line endings split cleanly.
                        String[] wifiListInfoStrArray = stringBuffer.toString().replace("\r", "").split("\n");
                        Log.i(TAG, "接收完WiFi列表， wifiListInfoStrArray.length:" + wifiListInfoStrArray.length + " stringBuffer:" + stringBuffer);
                        // 至少三行时才解析，WiFi条目从下标3开始。
                        if( wifiListInfoStrArray != null && wifiListInfoStrArray.length >= 3 ){
                            // With exactly three lines the row loop never runs, so an empty list
                            // is reported.
                            int dataDomainCnt = 0 ;
                            int signalChannelIndex = 0 ;
                            int ssidIndex = 0 ;
                            int bssidIndex = 0 ;
                            int authModeIndex = 0;
                            int encryptionIndex = 0 ;
                            int signalStrengthPercentIndex = 0;
                            // G2 and A21 rows read "channel,ssid,bssid,auth,strength", and both
                            // auth and encryption come from the same field. D2 rows read
                            // "strength,ssid,bssid,channel,encryption,auth". For example, the G2
                            // row "6,Net,b,m,80%" gives channel 6 and strength 80.
                            switch ( wifiModel ){
                                case G2:
                                case A21:
                                    dataDomainCnt = 5;
                                    signalChannelIndex = 0;
                                    ssidIndex = 1;
                                    bssidIndex = 2;
                                    authModeIndex = 3;
                                    encryptionIndex = 3;
                                    signalStrengthPercentIndex = 4;
                                    break;
                                case D2:
                                    dataDomainCnt = 6;
                                    signalStrengthPercentIndex = 0;
                                    ssidIndex = 1;
                                    bssidIndex = 2;
                                    signalChannelIndex = 3;
                                    encryptionIndex = 4;
                                    authModeIndex = 5;
                                    break;
                                // For a model other than G2, A21 or D2 an empty list is reported
                                // here, once; its rows have no known layout to parse.
                                default:
                                    super.onAnalyzedData(mac, cmdId, key, wifiInfoList);
                                    return;
                            }
                            ScannedWifiInfo scannedWifiInfo ;
                            for( int i = 3 ; i < wifiListInfoStrArray.length ; i++ ){
                                scannedWifiInfo = null;
                                // Blank lines between rows are skipped.
                                if( TextUtils.isEmpty(wifiListInfoStrArray[i])){
                                    continue;
                                }
                                String[] wifiInfoStrArray = wifiListInfoStrArray[i].split(",");
                                // Rows with fewer fields than the layout needs are skipped; extra
                                // fields are ignored.
                                if( wifiInfoStrArray == null || wifiInfoStrArray.length < dataDomainCnt ){
                                    Log.i(TAG, "解析WiFi列表 " + wifiListInfoStrArray[i] + "数据域个数不对.");
                                    continue;
                                }
                                Integer signalChannel, signalStrengthPercent;
                                try {
                                    // A non-numeric channel or strength skips only that row, not
                                    // the whole list.
                                    signalChannel = Integer.parseInt(wifiInfoStrArray[signalChannelIndex]);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Log.i(TAG, "解析WiFi列表 " + wifiListInfoStrArray[i] + "信道格式有误.");
                                    continue;
                                }
                                try {
                                    // The percent sign is stripped first, so "80%" parses as 80.
                                    signalStrengthPercent = Integer.parseInt(wifiInfoStrArray[signalStrengthPercentIndex].replace("%", ""));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Log.i(TAG, "解析WiFi列表 " + wifiListInfoStrArray[i] + "信号强度格式有误.");
                                    continue;
                                }
                                scannedWifiInfo = new ScannedWifiInfo(
                                        signalChannel,
                                        wifiInfoStrArray[ssidIndex],
                                        wifiInfoStrArray[bssidIndex],
                                        WifiStaInfo.AuthMode.getAuthMode(wifiInfoStrArray[authModeIndex]),
                                        WifiStaInfo.EncryptionAlgorithm.getEncryptionAlgorithm(wifiInfoStrArray[encryptionIndex]),
                                        signalStrengthPercent
                                );
                                // ScannedWifiInfo.isValid decides which parsed rows are kept;
                                // rejected rows are only logged.
                                if (ScannedWifiInfo.isValid(scannedWifiInfo)) {
                                    wifiInfoList.add(scannedWifiInfo);
                                } else {
                                    Log.i(TAG, "解析WiFi列表 i:" + i + "  wifiListInfoStrArray[i]:" + wifiListInfoStrArray[i] + " scannedWifiInfo " + scannedWifiInfo + "不合法.");
                                }
                            }
                           Log.i(TAG, "解析完WiFi列表。wifiInfoList.size:" + (wifiInfoList != null ? wifiInfoList.size() : 0 ) );
                            // The list is reported once per completed scan and may be empty if
                            // every row was skipped.
                            super.onAnalyzedData(mac, cmdId, key, wifiInfoList);
                        }else {
                            // When the merged text has fewer than three lines, an empty list is
                            // reported.
                            super.onAnalyzedData(mac, cmdId, key, wifiInfoList);
                        }
                    }
                }
                break ;
            default:
                break ;
        }
    }


}
