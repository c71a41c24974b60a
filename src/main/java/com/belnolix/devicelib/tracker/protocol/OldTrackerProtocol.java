/*
 * Adapts the older tracker protocol to the shared CommonProtocol flow. Incoming device bytes go to
 * an OldProtocolDataAnalyze together with the user profile and sleep time from the TrackerManager
 * singleton. App commands either send an incoming-call or reject frame to the device, or start a
 * history sync. A history sync clears the analyser and enables notifications on the fc00/fc20
 * channel, which is disabled again when the analyser reports the end marker. initProtocol must run
 * first, since it creates the analyser.
 */
package com.belnolix.devicelib.tracker.protocol;

import com.belnolix.devicelib.base.control.entity.DeviceUUID;
import com.belnolix.devicelib.base.control.interfaces.DataChangeCallBack;
import com.belnolix.devicelib.base.protocol.CommonProtocol;
import com.belnolix.devicelib.base.protocol.entity.Array;
import com.belnolix.devicelib.base.protocol.interfaces.ProtocolDataCallback;
import com.belnolix.devicelib.tracker.api.TrackerManager;
import com.belnolix.devicelib.tracker.api.entity.TrackerUser;
import com.belnolix.devicelib.tracker.api.entity.UserSleepTime;
import com.belnolix.devicelib.tracker.protocol.entity.BleCallRemindCmd;
import com.belnolix.devicelib.tracker.protocol.entity.OldProtocolDataAnalyze;
import com.belnolix.devicelib.utils.BleConstanst;
import com.belnolix.devicelib.utils.LogUtils;

import java.util.UUID;

public class OldTrackerProtocol extends CommonProtocol {
    private static final String TAG = OldTrackerProtocol.class.getSimpleName();
    /**
     * Null until initProtocol runs, which is why resetProtocol guards its call to clearData.
     */
    private OldProtocolDataAnalyze dataAnalyzer = null;

    public OldTrackerProtocol(ProtocolDataCallback protocolDataCallback, DataChangeCallBack dataCallBack) {
        super(protocolDataCallback, dataCallBack);
    }

    @Override
    public void initProtocol() {
        super.initProtocol();
        // Passes this protocol for both constructor arguments, so the analyser reports back to
        // this object.
        dataAnalyzer = new OldProtocolDataAnalyze(this, this);
    }

    @Override
    public void resetProtocol() {
        super.resetProtocol();
        if (dataAnalyzer != null) {
            dataAnalyzer.clearData();
        }
    }

    @Override
    public void onDataToApp(byte[] data, UUID characterUUID, String mac) {
        TrackerUser userinfo = TrackerManager.getInstance().getUserinfo();
        UserSleepTime sleepTime = TrackerManager.getInstance().getSleepTime();
        // A missing profile is replaced by a fresh TrackerUser so parsing can go on, while
        // sleepTime is passed as returned, even when null.
        if (userinfo == null) {
            userinfo = new TrackerUser();
        }
        dataAnalyzer.analyzeData(mac, data, sleepTime, userinfo);
    }

    @Override
    public void pushAPPDataToAnalyzer(int cmdid, int sbcmdid, Object objects) {
        switch (cmdid) {
            // objects must be an Array.AndroidCallInfo here, or the cast throws
            // ClassCastException.
            case 2:
                Array.AndroidCallInfo info = (Array.AndroidCallInfo) objects;
                LogUtils.i(TAG, BleConstanst.SDK_PROTOCOL, "旧手环下发来电提醒==" + info.toString());
                // Reject command when ctrlCode is 0, otherwise incoming call prompt command.
                byte[] sendCommingCall;
                if (info.ctrlCode == 0) {
                    sendCommingCall = BleCallRemindCmd.sendCommingCallReject();
                } else {
                    sendCommingCall = BleCallRemindCmd.sendCommingCall();
                }
                // Both frames go out on the channel registered under the key ID_FD00_FD18.
                onDataToDevice(sendCommingCall, "ID_FD00_FD18");
                break;
            case 4:
                this.handlerHistoryCommand(sbcmdid);
                break;
        }
    }

    private void handlerHistoryCommand(int cmd) {
        switch (cmd) {
            // Clearing first drops records left from an earlier sync before new history arrives;
            // other subcommands are ignored.
            case 0:
                dataAnalyzer.clearData();
                LogUtils.i(TAG, BleConstanst.SDK_PROTOCOL, "旧手环获取历史数据--");
                DeviceUUID deviceUUID = new DeviceUUID("0000fc00-0000-1000-8000-00805f9b34fb",
                        "0000fc20-0000-1000-8000-00805f9b34fb");
                controllerOperation.notifyByUUID(deviceUUID, true);
                break;
        }
    }

    @Override
    public void onAnalyzedData(String mac, int cmdid, int sbcmdid, Object backObject) {
        // End of history data: close the history notification channel
        if (cmdid == 4 && sbcmdid == 255) {
            LogUtils.i(TAG, BleConstanst.SDK_PROTOCOL, "旧手环关闭历史数据通道");
            DeviceUUID deviceUUID = new DeviceUUID("0000fc00-0000-1000-8000-00805f9b34fb",
                    "0000fc20-0000-1000-8000-00805f9b34fb");
            controllerOperation.notifyByUUID(deviceUUID, false);
        }
        // Every result, including the end marker, is still forwarded to the base class after the
        // channel handling.
        super.onAnalyzedData(mac, cmdid, sbcmdid, backObject);
    }
}
