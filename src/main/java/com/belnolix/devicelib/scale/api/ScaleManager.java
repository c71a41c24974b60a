/*
 * Drives a Bluetooth body scale for the app. A single shared instance builds its dispatcher for
 * the scale device type, sends settings through pushAPPDataToAnalyzer, and gets parsed results in
 * onAnalyzedData. That method routes results by command to old- or new-protocol handlers, which
 * pass them to whichever listeners and callbacks are set. For old-protocol scales, a channel open
 * starts a setup chain on a main-thread Handler: time, then unit, then user sync, each resent
 * every 500 ms until its acknowledgement arrives. The shared initState map holds one done flag per
 * step, a reported user list adds an edit step, and a disconnect drops every pending resend.
 */
package com.belnolix.devicelib.scale.api;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.belnolix.devicelib.base.api.Manager;
import com.belnolix.devicelib.base.control.entity.BleDevice;
import com.belnolix.devicelib.base.dispatcher.Dispatcher;
import com.belnolix.devicelib.base.dispatcher.DispatcherFactory;
import com.belnolix.devicelib.base.entity.BaseDevice;
import com.belnolix.devicelib.base.entity.BaseUserInfo;
import com.belnolix.devicelib.base.entity.DeviceType;
import com.belnolix.devicelib.base.protocol.CommonProtocol;
import com.belnolix.devicelib.base.protocol.entity.ScaleStableData;
import com.belnolix.devicelib.scale.api.entity.EditUserEntity;
import com.belnolix.devicelib.scale.api.entity.ScaleUser;
import com.belnolix.devicelib.scale.api.interfaces.ScaleInfoCallBack;
import com.belnolix.devicelib.scale.api.interfaces.ScaleNewProtocolDataListener;
import com.belnolix.devicelib.scale.api.interfaces.ScaleOldProtocolDataListener;
import com.belnolix.devicelib.scale.api.interfaces.ScaleUserInfoCallBack;
import com.belnolix.devicelib.scale.protocol.entity.BHistoryDataInfo;
import com.belnolix.devicelib.scale.protocol.entity.BUserFatInfo;
import com.belnolix.devicelib.scale.protocol.entity.BUserInfo;
import com.belnolix.devicelib.scale.protocol.entity.ScaleInfo;
import com.belnolix.devicelib.scale.protocol.entity.Time;
import com.belnolix.devicelib.scale.protocol.protocol.ScaleMarco;
import com.belnolix.devicelib.utils.BleConstanst;
import com.belnolix.devicelib.utils.LogUtils;
import com.belnolix.devicelib.utils.TimeUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Holds one ScaleUser, replaced on each connectDevice call, whose height, age, sex, unit and id
 * feed the setup commands sent to the scale.
 */
public class ScaleManager extends Manager {

    private static final String TAG = ScaleManager.class.getSimpleName();
    /**
     * volatile lets threads that read the instance outside the lock see it fully constructed, as
     * double-checked locking in getInstance needs.
     */
    private static volatile ScaleManager scaleManager = null;

    private ScaleOldProtocolDataListener oldScaleDataListener;
    private ScaleNewProtocolDataListener newScaleDataListener;

    private ScaleUserInfoCallBack scaleUserInfoCallBack;
    private ScaleInfoCallBack scaleInfoCallBack;

    /**
     * Set by connectDevice; the setup handler and the version and user-list handlers dereference
     * it, so a connect must come before any channel step runs.
     */
    private ScaleUser scaleUser;
    /**
     * Milliseconds between resends of an unacknowledged setup command.
     */
    private static final long AGAIN_WRITE_TIME = 500;
    /**
     * Stays null until the first old-protocol channel open calls initSettingState.
     */
    private Map<Integer, Boolean> initState = null;


    private ScaleManager(Dispatcher dispatcher) {
        super(dispatcher);
    }

    /**
     * Double-checked locking: the unlocked check skips synchronisation once the instance exists,
     * and the locked check stops two threads from each building a dispatcher.
     */
    public static ScaleManager getInstance() {
        if (scaleManager == null) {
            synchronized (ScaleManager.class) {
                if (scaleManager == null) {
                    Dispatcher dispatcher = DispatcherFactory.newInstance(DeviceType.Scale);
                    scaleManager = new ScaleManager(dispatcher);
                }
            }
        }
        return scaleManager;
    }

    @Override
    public boolean isChannelOpened() {
        String channelUUid = null;
        // Each protocol maps to its own channel id; an unknown protocol type reports the channel
        // as closed without asking the base class.
        switch (getProtocolType()) {
            case CommonProtocol.NEW_PROTOCOL:
                channelUUid = "ID_FD00_FD19";
                break;
            case CommonProtocol.OLD_PROTOCOL:
                channelUUid = "ID_FC00_FC22";
                break;
            default:
                return false;
        }
        return isOpenChannel(channelUUid);
    }

    @Override
    public boolean connectDevice(BaseDevice device) {
        // Uses a fresh default ScaleUser, discarding any user from an earlier connection.
        scaleUser = new ScaleUser();
        return connectDevice(device, scaleUser);
    }

    @Override
    public boolean connectDevice(BaseDevice deviceInfo, BaseUserInfo configInfo) {
        // A ScaleUser is kept by reference, so later changes to it reach the setup commands; any
        // other user info is copied into a new ScaleUser through initData. The base class gets the
        // original configInfo in both cases.
        if (configInfo instanceof ScaleUser) {
            scaleUser = (ScaleUser) configInfo;
        } else {
            scaleUser = new ScaleUser();
            scaleUser.initData(configInfo);
        }
        //设置用户信息
        return super.connectDevice(deviceInfo, configInfo);

    }

    /**
     * One flag per setup command, keyed by the same code used as the Handler message and as the
     * acknowledgement id. This must run before any message reaches settingHandler, because the
     * handler reads initState without a null check.
     */
    private void initSettingState() {
        initState = new HashMap<>();
        initState.put(1, false);
        initState.put(2, false);
        initState.put(3, false);
        initState.put(5, false);
    }

    /**
     * 设置秤的时间
     */
    private boolean setUTC() {
        // Fire-and-forget: returns true whether or not the scale accepts it; on old-protocol
        // scales the acceptance comes back later as response id 1.
        long time = TimeUtils.getLocalUTC();
        LogUtils.e(TAG, BleConstanst.SDK_AIP_DATA,"设置秤的时间");
        pushAPPDataToAnalyzer(ScaleMarco.CmdID.UPLOAD_SET_CMDID, ScaleMarco.Key.UPLOAD_SET_UTC_KEY, time);
        return true;
    }

    /**
     * 同步多用户（个用户）信息
     */
    private boolean synUserInfo(List<BUserInfo> users) {
        LogUtils.i(TAG, BleConstanst.SDK_AIP_DATA,"同步的用户信息--" + users.toString());
        // An empty list or a null first entry sends nothing and returns false.
        if (users.size() > 0 && users.get(0) != null) {
            Log.i(TAG, "同步的用户信息--" + users.toString());

            pushAPPDataToAnalyzer(ScaleMarco.CmdID.UPLOAD_SET_CMDID, ScaleMarco.Key.UPLOAD_SYNCH_USERINFO_KEY, users);
            return true;
        }
        return false;
    }

    /**
     * 设置单位，取值 0~3
     */
    public boolean setUnit(int unit) {
        LogUtils.i(TAG, "设置单位--" + unit);
        // Values outside 0 to 3 are rejected before anything is sent; for example, 4 logs an error
        // and returns false.
        if (unit < 0 || unit > 3) {
            LogUtils.e(TAG, BleConstanst.SDK_PROTOCOL,"单位不正确，请确认unit的值");
            return false;
        }
        pushAPPDataToAnalyzer(ScaleMarco.CmdID.UPLOAD_SET_CMDID, ScaleMarco.Key.UPLOAD_SET_DEVICE_PARAM_KEY, unit);
        return true;
    }

    /**
     * 编辑用户信息，editState 取值 0~2
     */
    public boolean editUserInfo(BUserInfo user, int editState) {
        // A null user or an editState outside 0 to 2 returns false without sending.
        if (user == null || editState > 2 || editState < 0) {
            return false;
        }
        EditUserEntity userEntity = new EditUserEntity(user, editState);
        pushAPPDataToAnalyzer(ScaleMarco.CmdID.UPLOAD_SET_CMDID, ScaleMarco.Key.UPLOAD_SET_USERINFO_KEY, userEntity);
        return true;
    }

    /**
     * 请求历史数据
     *
     * @return false 请求失败
     * true 请求成功
     */
    public boolean requestHistory() {
        // Old-protocol scales push history unasked (command id 0x07 in onOldScaleData), so only
        // new-protocol scales get a request, sent with no payload.
        if (getProtocolType() == CommonProtocol.OLD_PROTOCOL) {
            LogUtils.e(TAG, BleConstanst.SDK_AIP_DATA,"旧协议秤，历史数据，被动监听");
            return false;
        } else {
            pushAPPDataToAnalyzer(ScaleMarco.CmdID.UPLOAD_SET_CMDID, ScaleMarco.Key.UPLOAD_RNT_DATA_KEY, null);
            return true;
        }
    }

    /**
     * 设置称重模式（旧协议秤不支持）
     */
    public boolean setWeightModel(int mode) {
        // The mode value is passed to the analyzer as given, with no range check here.
        if (getProtocolType() == CommonProtocol.OLD_PROTOCOL) {
            LogUtils.e(TAG, BleConstanst.SDK_AIP_DATA,"旧协议秤，无模式设定");
            return false;
        } else {
            pushAPPDataToAnalyzer(ScaleMarco.CmdID.UPLOAD_SET_CMDID, ScaleMarco.Key.UPLOAD_SET_MODE_KEY, mode);
            return true;
        }
    }

    /**
     * Replaces the shared instance; after null is set, the next getInstance call builds a new
     * manager with a new dispatcher.
     */
    public static void setScaleManager(ScaleManager scaleManager) {
        ScaleManager.scaleManager = scaleManager;
    }

    public void setNewScaleDataListener(ScaleNewProtocolDataListener newScaleDataListener) {
        this.newScaleDataListener = newScaleDataListener;
    }

    public void setOldScaleDataListener(ScaleOldProtocolDataListener oldScaleDataListener) {
        this.oldScaleDataListener = oldScaleDataListener;
    }

    public void setScaleUserInfoCallBack(ScaleUserInfoCallBack scaleUserInfoCallBack) {
        this.scaleUserInfoCallBack = scaleUserInfoCallBack;
    }

    public void setScaleInfoCallBack(ScaleInfoCallBack scaleInfoCallBack) {
        this.scaleInfoCallBack = scaleInfoCallBack;
    }

    /**
     * Raw bytes are not handled here; this class acts only on the parsed values delivered to
     * onAnalyzedData.
     */
    @Override
    public void onDeviceData(byte[] datas, UUID characterUUID, String macAddress) {

    }

    @Override
    public void onAnalyzedData(String macAddress, int cmd, int id, Object obj) {
        // Routes parsed data by command; any command without a case is dropped silently.
        switch (cmd) {
            case ScaleMarco.CmdID.DOWNLOAD_SCALE_CMDID://上行，旧协议
                onOldScaleData(id, obj);
                break;
            case ScaleMarco.CmdID.DOWNLOAD_RESPOSE_CMDID://上行，旧协议设置回应
                onOldScaleSettingRespond(id, obj);
                break;
            case 5://上行，传输层版本
                // Transport-version reports are ignored unless the scale uses the new protocol,
                // since that handler writes new-protocol settings.
                if (getProtocolType() == CommonProtocol.NEW_PROTOCOL)
                    onParseReceiveVersionHandle(id, obj);
                break;
            case 6://上行新协议体重相关数据
                onNewScaleWeight(id, obj);
                break;

        }
    }

    @Override
    public void onConnectStateChange(String macAddress, int state) {
        // A dropped scale acks no more setup steps, so their resends stop; the next channel open
        // starts the steps again.
        if (state == BleDevice.STATE_DISCONNECTED) {
            settingHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onOpenSuccessChannel(String macAddress) {
        switch (getProtocolType()) {
            case CommonProtocol.OLD_PROTOCOL:
                LogUtils.i(TAG, BleConstanst.BLE_FLOW_KEY_CONNECT,"旧协议通道成功-----");
                // Resets the flags for codes 1, 2, 3 and 5 to false on every old-protocol channel
                // open, so the retry loop runs again after a reconnect. The keys must match the
                // message codes used in settingHandler and the acknowledgement ids.
                initSettingState();//重置设置状态标识
                // First setup step, the time write, starts 600 ms after the channel opens; the
                // rest of the chain follows from acknowledgements in onOldScaleSettingRespond.
                settingHandler.sendEmptyMessageDelayed(1, 600);
                break;
            case CommonProtocol.NEW_PROTOCOL:
                LogUtils.i(TAG, BleConstanst.BLE_FLOW_KEY_CONNECT,"新协议通道成功-----");
                break;
        }
    }

    private Handler settingHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {

            // A step whose flag is true stops its resend loop here. Codes with no flag (null) fall
            // through to the switch, where only codes 1, 2, 3 and 5 do anything.
            Boolean isSetSuccess = initState.get(msg.what);//取出命令对应的值是否设置成功
            if (isSetSuccess != null)
                if (isSetSuccess) {
                    LogUtils.e(TAG, BleConstanst.SDK_AIP_DATA,"命令已经设置成功，无需重发  key==" + msg.what);
                    return;
                }
            switch (msg.what) {

                case 1:
                    //设置秤的时间
                    setUTC();
                    // Reschedules itself; the loop ends only when response id 1 sets flag 1 or a
                    // disconnect clears the queue.
                    settingHandler.sendEmptyMessageDelayed(1, AGAIN_WRITE_TIME);
                    break;
                case 2:
                    //同步多用户（个用户）信息
                    BUserInfo synUser = new BUserInfo(scaleUser.getHeight(), scaleUser.getAge(), scaleUser.getSex());
                    synUser.setId(scaleUser.getId());
                    List<BUserInfo> users = new ArrayList<>();
                    users.add(synUser);
                    synUserInfo(users);
                    settingHandler.sendEmptyMessageDelayed(2, AGAIN_WRITE_TIME);
                    break;
                case 3:
                    //设置单位
                    setUnit(scaleUser.getUnit());
                    settingHandler.sendEmptyMessageDelayed(3, AGAIN_WRITE_TIME);
                    break;
                case 5:
                    //指定用户信息
                    editUserInfo((BUserInfo) (msg.obj), 2);
                    Message message = settingHandler.obtainMessage();
                    message.obj = msg.obj;
                    message.what = msg.what;
                    settingHandler.sendMessageDelayed(message, AGAIN_WRITE_TIME);
                    break;
            }
        }
    };


    /**
     * Checks only the old-protocol channel, whatever the current protocol type is.
     */
    private boolean checkWriteChannelOpen() {
        return isOpenChannel("ID_FC00_FC22");
    }

    private void onOldScaleData(int cmdid, Object data) {
        switch (cmdid) {
            case 0x02://稳定体重
                Float weightData = (Float) data;
                LogUtils.i(TAG, BleConstanst.SDK_AIP_DATA,"解析好的稳定体重==" + weightData);
                if (oldScaleDataListener != null) {
                    oldScaleDataListener.onStableWeightData(getDeviceAddress(), weightData);
                }
                break;
            case 0x03://脂肪数据
                BUserFatInfo fatInfo = (BUserFatInfo) data;
                LogUtils.i(TAG, BleConstanst.SDK_AIP_DATA,"解析好的脂肪数据==" + data.toString());
                if (oldScaleDataListener != null) {
                    oldScaleDataListener.onFatDataChange(getDeviceAddress(), fatInfo);

                }
                break;
            case 0x04://设备信息
                ScaleInfo deviceInfo = (ScaleInfo) data;
                LogUtils.i(TAG, BleConstanst.SDK_AIP_DATA,"解析好的设备信息==" + data.toString() + "-------");
                if (scaleInfoCallBack != null) {
                    scaleInfoCallBack.onSucess(deviceInfo);
                }
                break;
            case 0x05://用户信息
                // Only the first user in the list is acted on, and an empty or null list triggers
                // nothing.
                List<BUserInfo> userList = (List<BUserInfo>) data;
                LogUtils.i(TAG, BleConstanst.SDK_AIP_DATA,"解析好的用户信息==" + data.toString());

                if (userList != null) {
                    if (userList.size() > 0) {
                        BUserInfo user = userList.get(0);
                        LogUtils.i(TAG, "秤分配好ID后的回调-----onSuccessGetID(mac, user.getId())--mac==" + getDeviceAddress());
                        if (scaleUserInfoCallBack != null) {
                            scaleUserInfoCallBack.onSucess(userList);
                            scaleUserInfoCallBack.onSuccessGetID(getDeviceAddress(), user.getId());
                        }
                        // An id of 255 on the local user is replaced by the scale's id. For
                        // example, local 255 and reported 3 gives both 3; local 7 and reported 3
                        // keeps 7 and sends the user back with id 7.
                        if (scaleUser.getId() == 255) {
                            scaleUser.setId(user.getId());
                        }
                        user.setId(scaleUser.getId());
                        // Sent at once rather than delayed, starting the edit step that repeats
                        // until response id 5 arrives. Each new user list starts another such
                        // chain, and all chains stop once flag 5 is true.
                        Message message = settingHandler.obtainMessage();
                        message.what = 5;
                        message.obj = user;
                        settingHandler.sendMessage(message);
                    }
                }
                break;
            case 0x06://时间
                Integer time = (Integer) data;
                // The scale's time is only logged; no callback receives it.
                LogUtils.i(TAG, BleConstanst.SDK_AIP_DATA,"设备时间" + new Time(time).toString() + "-------");
                break;
            case 0x07://历史
                BHistoryDataInfo historyData = (BHistoryDataInfo) data;
                LogUtils.i(TAG, BleConstanst.SDK_AIP_DATA,"解析好的历史数据==" + data.toString());
                if (oldScaleDataListener != null) {
                    oldScaleDataListener.onHistoryDataChange(getDeviceAddress(), historyData);
                }
                break;
        }
    }

    private void onOldScaleSettingRespond(int cmdid, Object data) {
        switch (cmdid) {
            case 1:
                LogUtils.i(TAG, BleConstanst.SDK_AIP_DATA,"同步时间成功");
                // Masking keeps the low byte, which equals the id for every handled case; for
                // example, 3 & 0xFF is 3.
                initState.put((int) (cmdid & 0x000000FF), true);//同步成功，将标识设置成功
                // Time acknowledged, so the unit step starts next; a repeated acknowledgement
                // starts another unit loop, which ends on the same flag.
                settingHandler.sendEmptyMessage(3);
                break;
            case 2:
                LogUtils.i(TAG, BleConstanst.SDK_AIP_DATA,"同步用戶信息成功");
                initState.put((int) (cmdid & 0x000000FF), true);//同步成功，将标识设置成功
                break;
            case 3:
                LogUtils.i(TAG, BleConstanst.SDK_AIP_DATA,"同步单位成功");
                initState.put((int) (cmdid & 0x000000FF), true);//同步成功，将标识设置成功
                // Unit acknowledged, so the user sync step starts next, completing the order time,
                // unit, user.
                settingHandler.sendEmptyMessage(2);
                break;
            case 5:
                LogUtils.i(TAG, BleConstanst.SDK_AIP_DATA,"指定用戶信息成功");
                initState.put((int) (cmdid & 0x000000FF), true);//同步成功，将标识设置成功
                break;
            default:
                break;
        }
    }

    private void onParseReceiveVersionHandle(int id, Object object) {
        switch (id) {
            case 0x01:
                // The version value is only logged; its arrival is the trigger to send time and
                // unit once each, with no flags or resends as on old-protocol scales.
                int transLayerVersion = (int) object;
                LogUtils.w(TAG, BleConstanst.BLE_COMMUNICATION_DATA,"设备上传传输层版本号==" + transLayerVersion);
                setUTC();
                // Assumes scaleUser is set; the unit is range-checked in setUnit.
                setUnit(scaleUser.getUnit());
                break;
        }
    }

    private void onNewScaleWeight(int id, Object object) {
        switch (id) {
            case 0x01:
                ScaleStableData entity = (ScaleStableData) object;
                if (newScaleDataListener != null) {
                    newScaleDataListener.onStableWeightData(entity);
                }
                LogUtils.w(TAG, BleConstanst.SDK_AIP_DATA,"新协议秤上传的稳定数据==" + entity);
                break;
            case 0x02:
                List<ScaleStableData> nrtWeights = (List<ScaleStableData>) object;
                // Empty history lists are not passed on, but they are still logged.
                if (newScaleDataListener != null && nrtWeights.size() > 0) {
                    newScaleDataListener.onHistoryWeightData(nrtWeights);
                }
                LogUtils.w(TAG, BleConstanst.SDK_AIP_DATA,"新协议秤上传的历史数据==" + nrtWeights.toString());
                break;
            case 0x03:
                // Real-time values reach the listener only when the parsed object is a Float;
                // anything else is ignored.
                if (object instanceof Float)
                    if (newScaleDataListener != null) {
                        newScaleDataListener.onRealTimeData((Float) object);
                    }
                break;

        }
    }
}
