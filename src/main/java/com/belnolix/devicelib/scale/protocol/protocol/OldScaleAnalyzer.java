/*
 * Reassembles multi-packet scale replies of three kinds: body composition, user list and history
 * record. Each kind has its own StringBuffer, so packets of different kinds do not mix. Each
 * handler strips the header and final byte from a hex packet and appends the rest to its buffer.
 * Only when isEnd is true does it decode the whole buffer with ScaleProtocolDecode, pass a usable
 * result to the callback under DOWNLOAD_SCALE_CMDID and the matching key, and start a fresh
 * buffer. The buffers are not keyed by mac, so the mac reported is the one passed with the final
 * packet.
 */
package com.belnolix.devicelib.scale.protocol.protocol;

import android.text.TextUtils;
import android.util.Log;

import com.belnolix.devicelib.base.protocol.interfaces.ProtocolDataCallback;
import com.belnolix.devicelib.scale.protocol.entity.BHistoryDataInfo;
import com.belnolix.devicelib.scale.protocol.entity.BUserFatInfo;
import com.belnolix.devicelib.scale.protocol.entity.BUserInfo;
import com.belnolix.devicelib.utils.BleConstanst;
import com.belnolix.devicelib.utils.LogUtils;

import java.util.List;

/**
 * 解析老秤的数据
 */
public class OldScaleAnalyzer {

    private static final String TAG = OldScaleAnalyzer.class.getSimpleName();

    /**
     * Receives every decoded result and is called without a null check, so a null callback throws
     * as soon as a set decodes.
     */
    private ProtocolDataCallback protocolDataCallback = null;

    /**
     * 脂肪信息的容器
     */
    private StringBuffer fatInfoCollection = new StringBuffer();

    /**
     * 历史数据信息的容器
     */
    private StringBuffer historyDataCollection = new StringBuffer();

    /**
     * 用户信息的容器
     */
    private StringBuffer mUserInfoCollection = new StringBuffer();

    public OldScaleAnalyzer(ProtocolDataCallback protocolDataCallback) {
        this.protocolDataCallback = protocolDataCallback;
    }

    /**
     * 数据截取放入容器（去掉包头4字节和末尾校验字节）
     */
    private String subStringToColletion(StringBuffer stringBuffer, String value) {

        // Counts hex characters, so value must contain no spaces: 8 characters are the 4 header
        // bytes and 2 are the final byte. A value shorter than 10 characters makes substring
        // throw. For example, a 24-character packet leaves 14 characters, or 7 payload bytes.
        String fat = value.substring(8, value.length() - 2);
        stringBuffer.append(fat);
        return fat;
    }

    /**
     * 处理历史数据
     */
    public void handleHistoryData(String mac, boolean isEnd, String value) {

        subStringToColletion(historyDataCollection, value);
        LogUtils.i(TAG, BleConstanst.SDK_PROTOCOL, "历史数据信息" + value + "----是否最后一个数据包，并应答设备" + isEnd);

        // Until the last packet arrives, data only accumulates; nothing is decoded or reported.
        if (isEnd) {
            LogUtils.i(TAG, BleConstanst.SDK_PROTOCOL, "合并好的历史数据信息" + historyDataCollection.toString());
            BHistoryDataInfo historyInfo = ScaleProtocolDecode.protocol_2_7_getHistoryData(historyDataCollection.toString());
            if (historyInfo != null) {
                LogUtils.i(TAG, BleConstanst.SDK_PROTOCOL, "解析好的历史数据信息数据" + historyInfo.toString());
                protocolDataCallback.onAnalyzedData(mac, ScaleMarco.CmdID.DOWNLOAD_SCALE_CMDID,
                        ScaleMarco.Key.DOWNLOAD_NRT_DATA_KEY, historyInfo);
            }
            // The buffer is replaced even when decoding returned null, so a failed set is
            // discarded rather than prefixed to the next one.
            historyDataCollection = new StringBuffer();
        }
    }

    /**
     * 处理脂肪数据
     */
    public void handleFatData(String mac, boolean isEnd, String value) {

        subStringToColletion(fatInfoCollection, value);
        Log.i(TAG, "脂肪信息" + value + "----是否最后一个数据包，并应答设备" + isEnd);
        if (isEnd) {
            if (TextUtils.isEmpty(fatInfoCollection.toString())) {
                return;
            }
            BUserFatInfo userFatInfo = ScaleProtocolDecode.protocol_2_3_getFatInfo(fatInfoCollection.toString());
            // A set that fails to decode is dropped too, so it never leaks into the next one.
            if (userFatInfo == null) {
                fatInfoCollection = new StringBuffer();
                return;
            }
            protocolDataCallback.onAnalyzedData(mac, ScaleMarco.CmdID.DOWNLOAD_SCALE_CMDID,
                    ScaleMarco.Key.DOWNLOAD_BODY_FAT_KEY, userFatInfo);
            fatInfoCollection = new StringBuffer();
        }
    }

    /**
     * 处理用户数据
     */
    public void handleUserData(String mac, boolean isEnd, String value) {

        subStringToColletion(mUserInfoCollection, value);

        Log.i(TAG, "用户信息" + value + "----是否最后一个数据包，并应答设备" + isEnd);
        if (isEnd) {
            // protocol_2_5_getUserInfo stops at the first 4-byte group whose id byte is zero, so
            // the list holds only the slots before it.
            List<BUserInfo> userInfos = ScaleProtocolDecode.protocol_2_5_getUserInfo(
                    mUserInfoCollection.toString());
            // A set that decodes to nothing is dropped too, so it never leaks into the next one.
            if (userInfos == null || userInfos.size() <= 0) {
                mUserInfoCollection = new StringBuffer();
                return;
            }
            protocolDataCallback.onAnalyzedData(mac, ScaleMarco.CmdID.DOWNLOAD_SCALE_CMDID,
                    ScaleMarco.Key.DOWNLOAD_USERINFO_KEY, userInfos);
            mUserInfoCollection = new StringBuffer();
        }
    }

    /**
     * 清空容器数据
     */
    public void reset() {

        // Clears the buffers in place, so chunks already appended for an unfinished set are
        // dropped.
        fatInfoCollection.setLength(0);
        historyDataCollection.setLength(0);
        mUserInfoCollection.setLength(0);
    }

}
