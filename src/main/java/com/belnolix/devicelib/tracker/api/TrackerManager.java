/*
 * Drives a BLE fitness tracker through one lazily created instance that wraps a Tracker
 * dispatcher. App-facing calls build Array.* payloads or plain values and hand them to
 * pushAPPDataToAnalyzer with a command id and a key. Decoded device data returns through
 * onAnalyzedData, which routes it by command id to handlers that notify the registered listeners
 * and callbacks. Shared state includes the static Array.ctrlSwitch alarm bits, the cached
 * last-sync time in Array.syncUtc, the pairing flags and the sync status. Pairing works only after
 * the device reports its transfer-layer version, and a history sync moves from a request (status
 * 8) to delivered data (status 9), after which its callbacks are dropped.
 */
package com.belnolix.devicelib.tracker.api;

import android.text.TextUtils;
import android.util.Log;

import com.belnolix.devicelib.FitBleKit;
import com.belnolix.devicelib.base.api.Manager;
import com.belnolix.devicelib.base.control.entity.BleDevice;
import com.belnolix.devicelib.base.control.entity.DeviceUUID;
import com.belnolix.devicelib.base.dispatcher.Dispatcher;
import com.belnolix.devicelib.base.dispatcher.DispatcherFactory;
import com.belnolix.devicelib.base.entity.BaseDevice;
import com.belnolix.devicelib.base.entity.BaseUserInfo;
import com.belnolix.devicelib.base.entity.DeviceType;
import com.belnolix.devicelib.base.protocol.CommonProtocol;
import com.belnolix.devicelib.base.protocol.entity.Array;
import com.belnolix.devicelib.base.protocol.entity.NrtDataTypeModel;
import com.belnolix.devicelib.base.protocol.entity.RTHeartRate;
import com.belnolix.devicelib.tracker.api.entity.AlarmPlanEntity;
import com.belnolix.devicelib.tracker.api.entity.AndroidMsgTime;
import com.belnolix.devicelib.tracker.api.entity.HealthSetEntity;
import com.belnolix.devicelib.tracker.api.entity.HistoryDataEntity;
import com.belnolix.devicelib.tracker.api.entity.RealTimeData;
import com.belnolix.devicelib.tracker.api.entity.RemindEntity;
import com.belnolix.devicelib.tracker.api.entity.TrackerUser;
import com.belnolix.devicelib.tracker.api.entity.UserSleepTime;
import com.belnolix.devicelib.tracker.api.interfaces.HeartRateValueListener;
import com.belnolix.devicelib.tracker.api.interfaces.MusicListner;
import com.belnolix.devicelib.tracker.api.interfaces.RealTimeDataListner;
import com.belnolix.devicelib.tracker.api.interfaces.RingPhoneListner;
import com.belnolix.devicelib.tracker.api.interfaces.SynchHistoryDataCallBack;
import com.belnolix.devicelib.tracker.api.interfaces.TakePictureListner;
import com.belnolix.devicelib.utils.BleConstanst;
import com.belnolix.devicelib.utils.FitBleSPUtils;
import com.belnolix.devicelib.utils.LogUtils;
import com.belnolix.devicelib.utils.Utils;
import com.belnolix.devicelib.utils.TimeUtils;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class TrackerManager extends Manager {
    private static final String TAG = TrackerManager.class.getSimpleName();
    private static volatile TrackerManager trackerManager;

    /**
     * Matches exactly six digits 0-9: "123456" passes, while "12345" or "12 3456" fail. pair()
     * checks a password against it before anything is sent.
     */
    private static final String VALID_PAIR_PWD_FORMAT = "^\\d{6}$";

    //新旧协议回调参数的定义
    private static final int TRANSFER_LAYER_VERSION_NEED_SYS_BLE_PAIRED = 1;

    /**
     * Tri-state: null until the device reports its transfer-layer version (cmdid 5), then true or
     * false. pair() refuses to do anything while it is null.
     */
    private Boolean needSysBlePaired = null;
    /**
     * While this is false, onParseRecieveRtDataHandle drops incoming real-time step data instead
     * of passing it to listeners.
     */
    private boolean isPairedSuccess = true; //配对密码正确性：默认成功，发送配对码后置为false，confirmPassword()后置为true

    private RingPhoneListner ringPhoneListner;
    private TakePictureListner takePictureListner;
    private MusicListner musicListner;
    private HeartRateValueListener heartRateValueListener;
    /**
     * Copy-on-write sets let listeners be added or removed while another thread iterates them to
     * notify. A listener that is already present is not added a second time.
     */
    private CopyOnWriteArraySet<RealTimeDataListner> realTimeDataListnerSet = new CopyOnWriteArraySet<>();

    /**
     * synchHistoryData fills this set and the cmdid 4, key 255 handler empties it.
     * updateSysnchStatus and onAllHistoryDataCallBack notify every member.
     */
    private CopyOnWriteArraySet<SynchHistoryDataCallBack> synchHistoryDataCallBackSet = new CopyOnWriteArraySet<>();

    /**
     * Status codes as used here: -1 before any sync, 8 after a request is sent, 9 when history
     * data has arrived and 10 when a request is rejected. Both 7 and 8 count as a sync already
     * running.
     */
    private int synDataStatus = -1;//同步数据状态
    private UserSleepTime sleepTime;//睡眠时间
    private TrackerUser userinfo;//用户数据

    /**
     * This is a lazy singleton with double-checked locking on a volatile static field.
     */
    public static TrackerManager getInstance() {
        if (null == trackerManager) {
            synchronized (TrackerManager.class) {
                if (null == trackerManager) {
                    // The dispatcher is built for DeviceType.Tracker only on the first call. Later
                    // calls return the same instance and never reach the factory.
                    Dispatcher dispatcher = DispatcherFactory.newInstance(DeviceType.Tracker);
                    trackerManager = new TrackerManager(dispatcher);
                }
            }
        }
        return trackerManager;
    }

    /**
     * 构造函数
     */
    private TrackerManager(Dispatcher dispatcher) {
        super(dispatcher);
        //打开通道失败时，不进行断开连接操作
        setDisconnectAfterOpenChannelFailed(false);
    }

    /**
     * 连接设备
     *
     * @param device
     * @param userInfo
     * @return 父类连接结果
     */
    @Override
    public boolean connectDevice(BaseDevice device, BaseUserInfo userInfo) {
        // A non-TrackerUser argument, null included, leaves the stored user as it was. The parent
        // then receives the previously stored TrackerUser, or null if none was ever set.
        if (userInfo instanceof TrackerUser) {
            this.userinfo = (TrackerUser) userInfo;
        }
        return super.connectDevice(device, this.userinfo);
    }

    public synchronized boolean unregistRealTimeDataListner(RealTimeDataListner dataListner) {
        // Returns true only if the listener was actually registered. A null argument returns false
        // without touching the set.
        if (null != dataListner) {
            return realTimeDataListnerSet.remove(dataListner);
        }
        return false;
    }

    /**
     * 注册实时数据监听
     *
     * @param dataListner 实时数据监听 RealTimeDataListner
     * @return true:注册成功
     * false:数据监听无效或已注册
     */
    public synchronized boolean registerRealTimeDataListner(RealTimeDataListner dataListner) {
        if (null != dataListner) {
            return realTimeDataListnerSet.add(dataListner);
        }
        return false;
    }

    /**
     * Null means the device has not yet reported its transfer-layer version.
     */
    public Boolean getNeedSysBlePaired() {
        return needSysBlePaired;
    }

    private boolean isPairedSuccess() {
        return isPairedSuccess;
    }

    /**
     * 配对密码发送成功(针对APP主动发送配对密码)
     *
     * @param pairedSuccess
     */
    private void setPairedSuccess(boolean pairedSuccess) {
        this.isPairedSuccess = pairedSuccess;
    }

    /**
     * 确认做配对密码发送成功
     */
    public void confirmPassword() {
        // Restoring the flag lets real-time step data reach listeners again. The confirmation
        // value 0 is then pushed as cmd 1, key 17.
        isPairedSuccess = true;
        Integer confirm = 0;
        LogUtils.i(TAG, BleConstanst.BLE_FLOW_KEY_CONNECT, "发送配对成功");
        pushAPPDataToAnalyzer(1, 17, confirm);
    }

    /**
     * 发送实时数据开关
     *
     * @param switch_on
     */
    public void setRTSwitch(int switch_on) {
        // A fresh switch object is sent, so only RtDatSetting carries meaning. The last-sync
        // handler calls this with 1 once the device reports its last sync time.
        Array.UploadCtrlSwitch ctrlSwitch = new Array.UploadCtrlSwitch();
        ctrlSwitch.RtDatSetting = switch_on;
        pushAPPDataToAnalyzer(1, 4, ctrlSwitch);
    }

    //获取设备电量
    public boolean getBatteryLevel() {
        // Reads the standard GATT Battery Service (0x180F) Battery Level characteristic (0x2A19).
        // The boolean is whatever the parent readData reports; the level itself is not returned
        // here.
        return readData(new DeviceUUID("0000180f-0000-1000-8000-00805f9b34fb", "00002a19-0000-1000-8000-00805f9b34fb"));
    }

    /**
     * 上传UTC当前时间
     */
    public void setUTC() {
        Calendar calendar = Calendar.getInstance(Locale.getDefault());
        // The zone offset with daylight saving is added. The stored value is also what
        // onParseRecieveGetRtDataHandle compares with the device's last sync time.
        int zoneOffset = TimeUtils.getZoneOffset(); // 时区
        // Example: epoch second 1000000 with an offset of 3600 gives 1003600. That value is cached
        // in Array.syncUtc, saved in shared preferences under "lastSyncUtc" and pushed as cmd 1,
        // key 8.
        long localTime = calendar.getTimeInMillis() / 1000 + zoneOffset;
        Array.syncUtc.lastSyncUtc = localTime;
        FitBleSPUtils.getInstance(FitBleKit.getInstance().getContext()).addOrModify("lastSyncUtc", Array.syncUtc.lastSyncUtc);
        pushAPPDataToAnalyzer(1, 8, localTime);
    }

    /**
     * 同步历史数据
     *
     * @param callBack
     */
    public int synchHistoryData(SynchHistoryDataCallBack callBack) {
        // The new protocol needs the "ID_FD00_FD19" channel open. Status 10 reaches only callbacks
        // already in the set, because this caller's callback has not been added yet; the caller
        // learns of the refusal from the -1 return.
        if (getProtocolType() == CommonProtocol.NEW_PROTOCOL && !isOpenChannel("ID_FD00_FD19")) {//如果是手环协议，且没有打开FD00通道，则不能同步历史数据
            updateSysnchStatus(10);
            LogUtils.e(TAG, BleConstanst.BLE_COMMUNICATION_DATA, "  设备通道未打开，不可同步数据");
            return -1;
        }

        // The old protocol only needs services discovered. This comparison relies on BleDevice
        // connection states being ordered numerically.
        if (getProtocolType() == CommonProtocol.OLD_PROTOCOL && getConnectState() < BleDevice.STATE_SERVICES_DISCOVERED) {//如果是手表协议，且没有发现服务，则不能同步历史数据
            updateSysnchStatus(10);
            LogUtils.e(TAG, BleConstanst.BLE_COMMUNICATION_DATA, "  服务未发现，不可同步数据");
            return -1;
        }

        // A repeat request while the status is 7 or 8 re-broadcasts the current status to the
        // registered callbacks and returns it. It neither adds the new callback nor sends another
        // request.
        if (synDataStatus >= 7 && synDataStatus <= 8) {
            updateSysnchStatus(synDataStatus);
            LogUtils.e(TAG, BleConstanst.BLE_COMMUNICATION_DATA, "已开始同步，或正在同步");
            return synDataStatus;
        }

        // The callback is removed once this sync has delivered its data.
        synchHistoryDataCallBackSet.add(callBack);
        // Asks the device for its history as cmd 4, key 0. The data comes back through
        // onAnalyzedData with cmdid 4, key 255.
        pushAPPDataToAnalyzer(4, 0, null);
        // Status 8 marks the sync as running, so a second call is turned away until the data
        // handler sets 9.
        updateSysnchStatus(8);
        return 8;
    }

    /**
     * 设置信息提醒
     *
     * @param remind
     */
    public void setAndroidRemindSwitch(RemindEntity remind) {
        // Each chosen type sets one bit of a 16-bit mask on a fresh switch object. For example,
        // mail and WeChat give 0x0200 | 0x0800 = 0x0A00. Any value other than 1 leaves its bit
        // clear.
        Array.UploadCtrlSwitch switchInfo = new Array.UploadCtrlSwitch();
        if (remind.getFaceBook() == 1) {//1 为选中 0为未选中
            switchInfo.MsgSetting |= (1 << 15);//二进制：1000 0000 0000 0000
        }
        if (remind.getMissedCall() == 1) {
            switchInfo.MsgSetting |= (1 << 8);//二进制：0000 0001 0000 0000
        }
        if (remind.getMail() == 1) {
            switchInfo.MsgSetting |= (1 << 9);//二进制：0000 0010 0000 0000
        }
        if (remind.getQq() == 1) {
            switchInfo.MsgSetting |= (1 << 12);//二进制：0001 0000 0000 0000
        }
        if (remind.getShortMessage() == 1) {
            switchInfo.MsgSetting |= (1 << 10);//二进制：0000 0100 0000 0000
        }
        if (remind.getWeChat() == 1) {
            switchInfo.MsgSetting |= (1 << 11);//二进制：0000 1000 0000 0000
        }
        if (remind.getWhatsAPP() == 1) {
            switchInfo.MsgSetting |= (1 << 14);//二进制：0100 0000 0000 0000
        }
        if (remind.getSkype() == 1) {
            switchInfo.MsgSetting |= (1 << 13);//二进制：0010 0000 0000 0000
        }
        if (remind.getOthers() == 1) {
            switchInfo.MsgSetting |= (1 << 0);//二进制：0000 0000 0000 0001
        }
        LogUtils.i(TAG, BleConstanst.BLE_FLOW_KEY_SEND_COM, "开关信息==" + switchInfo.toString());
        pushAPPDataToAnalyzer(1, 1, switchInfo);
    }

    /**
     * 计划提醒
     *
     * @param alarmPlanDatas
     */
    public void setAlarmPlan(List<AlarmPlanEntity> alarmPlanDatas) {
        try {
            // getAlarmInfo runs first because it also updates the shared Array.ctrlSwitch alarm
            // bits from each plan's open status. The switch (key 2) is then pushed before the
            // alarm list (key 5). An encoding failure skips both pushes.
            List<Array.UploadSettingAlarmTime> alarmTimeList = getAlarmInfo(alarmPlanDatas);
            pushAPPDataToAnalyzer(1, 2, Array.ctrlSwitch);
            pushAPPDataToAnalyzer(1, 5, alarmTimeList);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * 计划提醒是否打开设置
     *
     * @param alarmSeq
     * @param switchStatus
     */
    public void setAlramSwitch(int alarmSeq, int switchStatus) {
        if (switchStatus == 1) {
            // Alarm bits live in the shared static Array.ctrlSwitch, so the other alarms' bits
            // survive. For example, alarmSeq 3 sets or clears mask 0x08. The whole switch, with
            // every alarm bit, is resent as key 2.
            Array.ctrlSwitch.AlarmSetting |= (1 << alarmSeq);
        } else {
            Array.ctrlSwitch.AlarmSetting &= ~(1 << alarmSeq);
        }
        pushAPPDataToAnalyzer(1, 2, Array.ctrlSwitch);
    }

    /**
     * 设置计划提醒
     */
    private List<Array.UploadSettingAlarmTime> getAlarmInfo(List<AlarmPlanEntity> alarmPlanDatas) throws UnsupportedEncodingException {
        List<Array.UploadSettingAlarmTime> alarmList = new ArrayList<>();
        int alarmSeqId = 0xffff;
        long tmpUtc = 0;
        // A null list yields an empty list and leaves Array.ctrlSwitch unchanged.
        if (null != alarmPlanDatas) {
            for (int i = 0; i < alarmPlanDatas.size(); i++) {
                Array.UploadSettingAlarmTime alarmInfo = new Array.UploadSettingAlarmTime();
                alarmSeqId = alarmPlanDatas.get(i).getNumbers();
                int alarmFormat = 0;//用于判断是否只有某一个特定时间的事件提醒 0:单天需要重复提醒的时间，1:具体某一天的某个时间
                // A single repeat day of 0 or 8 marks a one-off alarm with a full date. Any other
                // list, including a single weekday, is a weekly repeat.
                if (alarmPlanDatas.get(i).getRepeatDay().length == 1) {
                    int mark = alarmPlanDatas.get(i).getRepeatDay()[0];
                    if (mark == 0 || mark == 8) {
                        alarmFormat = 1;
                    }
                }
                //名称按UNICODE编码，跳过2字节BOM并交换字节顺序，最多5个字符
                byte[] unicode = alarmPlanDatas.get(i).getPlanName().getBytes("UNICODE");
                byte[] alarmContext = new byte[10];
                int alarmLen = unicode.length;
                // Example: a 6-character name encodes to 14 bytes with its BOM and is capped to
                // 12. The loop then copies (12 - 2) / 2 = 5 characters into the 10-byte buffer,
                // and alarmContextLen becomes 10.
                if (alarmLen > 12)
                    alarmLen = 12;
                for (int j = 0; j < (alarmLen - 2) / 2; j++) {
                    // The input bytes at 3 and 2 become output bytes 0 and 1, and those at 5 and 4
                    // become 2 and 3. This continues in steps of two, so the BOM at input bytes 0
                    // and 1 is never copied.
                    alarmContext[j * 2] = unicode[(j + 1) * 2 + 1];
                    alarmContext[j * 2 + 1] = unicode[(j + 1) * 2];
                }

                alarmInfo.isAvailable = true;
                alarmInfo.alarmSeq = alarmSeqId;
                alarmInfo.alarmFormat = alarmFormat;
                // With fewer than 2 encoded bytes, as for an empty name, the loop runs zero times
                // and alarmContextLen keeps its default.
                if (alarmLen >= 2)
                    alarmInfo.alarmContextLen = alarmLen - 2;
                alarmInfo.alarmContext = alarmContext;

                if (alarmFormat == 1) {
                    int zoneOffset = TimeUtils.getZoneOffset(); //时区
                    //转换格式
                    String d = alarmPlanDatas.get(i).getRemindTime() + ":00";
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    try {
                        Date date = sdf.parse(d);
                        // The local zone offset is added to the epoch seconds, so the device
                        // receives local wall-clock seconds, not true UTC. An alarm whose time
                        // does not parse is left out rather than sent with another alarm's time.
                        tmpUtc = date.getTime() / 1000 + zoneOffset; //加上时区偏移的时间戳(秒)
                    } catch (ParseException e) {
                        e.printStackTrace();
                        continue;
                    }
                    alarmInfo.alarmTimeUtc = (int) tmpUtc;
                } else {
                    // Example: repeat days {1, 3, 7} give 0b0010 | 0b1000 | 0b0001 = 11.
                    int alarmWeek = 0;
                    //星期日(7)对应第0位，其余按数值对应位
                    for (int j = 0; j < alarmPlanDatas.get(i).getRepeatDay().length; j++) {
                        if (alarmPlanDatas.get(i).getRepeatDay()[j] == 7) {
                            alarmWeek |= 1;
                        } else {
                            alarmWeek |= (1 << alarmPlanDatas.get(i).getRepeatDay()[j]);
                        }
                    }
                    // Weekly alarms take only "HH:mm" from the remind time. A value without a
                    // colon makes splitTime[1] throw, and non-digit parts make parseInt throw.
                    String timeString = alarmPlanDatas.get(i).getRemindTime();
                    String[] splitTime = timeString.split(":");
                    alarmInfo.alarmTimeHH = Integer.parseInt(splitTime[0]);
                    alarmInfo.alarmTimeMM = Integer.parseInt(splitTime[1]);
                    alarmInfo.alarmTimeE = alarmWeek;
                }
                alarmList.add(alarmInfo);
                // Open status 1 sets this alarm's bit in the shared switch and 2 clears it; any
                // other value keeps the bit as it was. A one-off alarm whose time failed to parse
                // never reaches here, so its bit is untouched too.
                int openStatus = alarmPlanDatas.get(i).getOpenStatus();
                if (openStatus == 1) {
                    Array.ctrlSwitch.AlarmSetting |= (1 << alarmSeqId);
                } else if (openStatus == 2) {
                    Array.ctrlSwitch.AlarmSetting &= ~(1 << alarmSeqId);
                }
            }
        }
        return alarmList;
    }

    /**
     * 设置健康提醒时间
     *
     * @param healthSetEntity
     */
    public void setHealthInfo(HealthSetEntity healthSetEntity, int setType) {
        // A null entity sends nothing.
        if (null == healthSetEntity) {
            return;
        }
        Array.UploadSettingHealthTime healthInfo = new Array.UploadSettingHealthTime();
        getHealthTimeMsg(healthSetEntity, healthInfo, setType);
        int health_key = 0;
        // A setType of 1 pushes the time windows under key 7; any other value pushes them under
        // key 6.
        if (setType == 1) {
            health_key = 7;
        } else {
            health_key = 6;
        }
        pushAPPDataToAnalyzer(1, health_key, healthInfo);
    }

    /**
     * Copies the morning and afternoon windows and the interval into the caller's waterInfo, which
     * is the object setHealthInfo pushes.
     */
    private Array.UploadCtrlSwitch getHealthTimeMsg(HealthSetEntity waterSetInfo, Array.UploadSettingHealthTime waterInfo, int setType) {
        Array.UploadCtrlSwitch ctrlSwitch = new Array.UploadCtrlSwitch();
        waterInfo.startTimeHH1 = waterSetInfo.getAmStartHH();
        waterInfo.startTimeMM1 = waterSetInfo.getAmStartMM();
        waterInfo.EndTimeHH1 = waterSetInfo.getAmEndHH();
        waterInfo.EndTimeMM1 = waterSetInfo.getAmEndMM();
        waterInfo.startTimeHH2 = waterSetInfo.getPmStartHH();
        waterInfo.startTimeMM2 = waterSetInfo.getPmStartMM();
        waterInfo.EndTimeHH2 = waterSetInfo.getPmEndHH();
        waterInfo.EndTimeMM2 = waterSetInfo.getPmEndMM();
        waterInfo.period = waterSetInfo.getIntervalTime();
        return ctrlSwitch;
    }

    /**
     * 设置用户睡眠时间
     *
     * @param sleepTime
     */
    public void setUserSleep(UserSleepTime sleepTime) {
        if (null == sleepTime) {
            return;
        }
        Array.UserSleepInfo userSleepInfo = getSleepInfo(sleepTime);
        if (null == userSleepInfo) {
            LogUtils.e(TAG, BleConstanst.SDK_AIP_DATA, "睡眠时间格式不正确");
            return;
        }

        // The sleep times go to the device only on the new protocol. They are still stored for
        // getSleepTime under either protocol once they parse.
        int protocolType = getProtocolType();
        if (protocolType == CommonProtocol.NEW_PROTOCOL) {
            pushAPPDataToAnalyzer(1, 10, userSleepInfo);
        }
        this.sleepTime = sleepTime;
    }

    private Array.UserSleepInfo getSleepInfo(UserSleepTime sleepTime) {
        // Each time must look like "HH:mm", so "22:30" gives 22 and 30. Fewer than two parts
        // returns null, while non-numeric parts make parseInt throw NumberFormatException.
        String[] startTime = sleepTime.getStartTime().split(":");
        String[] normalGetUpTime = sleepTime.getNormalGetUpTime().split(":");
        String[] weekGetUpTime = sleepTime.getWeekGetUpTime().split(":");
        if (startTime.length < 2 || normalGetUpTime.length < 2 || weekGetUpTime.length < 2) {
            return null;
        }
        Array.UserSleepInfo userSleepInfo = new Array.UserSleepInfo();
        userSleepInfo.startDetectSleepHH = Integer.parseInt(startTime[0]);
        userSleepInfo.startDetectSleepMM = Integer.parseInt(startTime[1]);
        userSleepInfo.wdStopDetectSleepHH = Integer.parseInt(normalGetUpTime[0]);
        userSleepInfo.wdStopDetectSleepMM = Integer.parseInt(normalGetUpTime[1]);
        userSleepInfo.rdStopDetectSleepHH = Integer.parseInt(weekGetUpTime[0]);
        userSleepInfo.rdStopDetectSleepMM = Integer.parseInt(weekGetUpTime[1]);

        return userSleepInfo;
    }

    public UserSleepTime getSleepTime() {
        return sleepTime;
    }

    /**
     * 设置个人信息
     *
     * @param userInfo
     */
    public void setUserBodyInfo(TrackerUser userInfo) {
        if (null == userInfo) {
            return;
        }
        // The info is pushed as cmd 1, key 9 before being stored, so getUserinfo reflects the last
        // non-null value passed in.
        pushAPPDataToAnalyzer(1, 9, userInfo);
        this.userinfo = userInfo;
    }

    public TrackerUser getUserinfo() {
        return userinfo;
    }

    /**
     * 运动与喝水开关设置
     *
     * @param waterStatus
     * @param moveStatus
     */
    public void setHealthSwitch(int waterStatus, int moveStatus) {
        Array.UploadCtrlSwitch ctrlSwitch = new Array.UploadCtrlSwitch();
        // Bit 1 is movement and bit 0 is water. For example, waterStatus 1 and moveStatus 0 give
        // HealthSetting 1, which is pushed as key 3.
        if (moveStatus == 1) {
            ctrlSwitch.HealthSetting |= (1 << 1);
        } else {
            ctrlSwitch.HealthSetting &= ~(1 << 1);
        }
        if (waterStatus == 1) {
            ctrlSwitch.HealthSetting |= (1 << 0);
        } else {
            ctrlSwitch.HealthSetting &= ~(1 << 0);
        }

        pushAPPDataToAnalyzer(1, 3, ctrlSwitch);
    }

    /**
     * 设置闹钟开关
     *
     * @param switchStatus
     */
    private void setAlarmSwitch(int switchStatus) {
        Array.UploadCtrlSwitch ctrlSwitch = new Array.UploadCtrlSwitch();
        ctrlSwitch.HealthSetting = switchStatus;
        pushAPPDataToAnalyzer(1, 2, ctrlSwitch);
    }

    /**
     * MSM开关设置
     *
     * @param switchStatus
     */
    private void setMSMSwitch(int switchStatus) {
        Array.UploadCtrlSwitch ctrlSwitch = new Array.UploadCtrlSwitch();
        ctrlSwitch.HealthSetting = switchStatus;
        pushAPPDataToAnalyzer(1, 2, ctrlSwitch);
    }

    /**
     * 心率开关
     *
     * @param switchStatus 0：关闭实时心率数据 ；1：上传实时心率数据
     */
    public void setHearRateSwitch(int switchStatus) {
        Array.UploadCtrlSwitch ctrlSwitch = new Array.UploadCtrlSwitch();
        // Pushed under key 14. The camera switch below uses key 15 and pairing mode uses key 16.
        ctrlSwitch.HeartRateSetting = switchStatus;
        LogUtils.i(TAG, BleConstanst.BLE_FLOW_KEY_SEND_COM, "switchStatus==" + switchStatus);
        pushAPPDataToAnalyzer(1, 14, ctrlSwitch);
    }


    /**
     * 拍照开关
     *
     * @param switchStatus 0：关闭 ；1：开启
     */
    public void setCameraSwitch(int switchStatus) {
        Array.UploadCtrlSwitch ctrlSwitch = new Array.UploadCtrlSwitch();
        ctrlSwitch.CameraSetting = switchStatus;
        pushAPPDataToAnalyzer(1, 15, ctrlSwitch);
    }

    /**
     *是否主动发送配对密码
     * @param pairPwd
     * @return true 配置成功
     */
    public boolean pair(String pairPwd) {
        // When system pairing is needed, this sends the enter-pair-mode switch and ignores
        // pairPwd. Otherwise it requires exactly six digits, so sendPairPassword's own check
        // always passes for calls made from here. Null (not yet reported) returns false without
        // sending anything.
        if (null != needSysBlePaired) {
            if (needSysBlePaired) {
                setEnterPairMode();//设备进入可被发现状态
            } else {
                if (TextUtils.isEmpty(pairPwd) || !pairPwd.matches(TrackerManager.VALID_PAIR_PWD_FORMAT)) {
                    return false;
                }
                sendPairPassword(pairPwd);
            }
            return true;
        }
        return false;
    }

    /**
     * 发送设备进入可配对状态
     */
    private void setEnterPairMode() {
        Array.UploadCtrlSwitch ctrlSwitch = new Array.UploadCtrlSwitch();
        // PairSetting 0 on a fresh switch is pushed as key 16. pair() takes this path when the
        // device reported that it needs system pairing.
        ctrlSwitch.PairSetting = 0;
        pushAPPDataToAnalyzer(1, 16, ctrlSwitch);
    }

    /**
     * 配对时发送配对秘钥
     */
    private void sendPairPassword(String password) {
        // Called only from pair(), whose six-digit check rules out this exception for every call
        // made there.
        if (null == password || password.replace(" ", "").length() < 6 || !Utils.isNumeric(password)) {
            throw new RuntimeException("Password format is invalid.");
        }
        // Clearing the flag stops real-time step updates until confirmPassword() sets it back.
        isPairedSuccess = false;
        LogUtils.i(TAG, BleConstanst.BLE_FLOW_KEY_CONNECT, "发送配对码给设备");
        pushAPPDataToAnalyzer(1, 18, password.replace(" ", ""));
    }

    /**
     * 计算字符串的字节在pos处截断时，不拆开UTF-8多字节字符的有效长度
     * @param pos 截断位置的字节下标
     **/
    private int checkUTF8ValidPosInLegth(String string, int pos) {
        final int MASK = 0x80;
        byte[] bytes = string.getBytes();

        // Bytes are widened to 0..255 so the mask tests below see unsigned values. For example,
        // byte -28 becomes 228.
        int[] data = new int[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            data[i] = bytes[i];
            if (bytes[i] < 0) {
                data[i] = bytes[i] + (0xff + 1);
            }
        }

        int offset = pos;
        // If the whole string is at most pos + 1 bytes it fits, and its full length is returned.
        if (data.length <= pos + 1)
            return data.length;
        // Walks back from pos over continuation bytes (10xxxxxx) to the lead byte of the character
        // covering pos. If that character ends exactly at pos it is kept (pos + 1); otherwise the
        // cut falls before its lead byte. Example: with 3-byte characters starting at 1, 4, 7, 10
        // and 13 and pos 14, index 13 has pos - offset = 1, so 13 is returned and the partial
        // character is dropped. With pos 12, the lead at 10 gives pos - offset = 2, so 13 is
        // returned.
        while (offset > 0) {
            if ((data[offset] & 0xC0) == MASK) {
                offset--;
            } else if (data[offset] >= 0 && data[offset] <= 127) {
                return offset + 1;
            } else if ((data[offset] & 0xE0) == 0xC0) {
                if (pos - offset == 1)
                    return pos + 1;
                return offset;
            } else if ((data[offset] & 0xF0) == 0xE0) {
                if (pos - offset == 2)
                    return pos + 1;
                return offset;
            } else if ((data[offset] & 0xF8) == 0xF0) {
                if (pos - offset == 3)
                    return pos + 1;
                return offset;
            } else {
                // Bytes matching no UTF-8 pattern are stepped over. If the walk reaches index 0
                // the result is 0, because index 0 itself is never examined.
                offset--;
            }
        }
        return offset;
    }

    /**
     * 发送电话信息
     *
     * @param callName 电话名字
     * @param ctrlcode 控制码(0或1)，为1时同时发送电话名字
     */
    public void sendAndroidCallinfo(String callName, int ctrlcode) {
        Log.e(TAG, "phone===" + callName + "  ctrlcode==" + ctrlcode);
        // A null name, or a control code other than 0 or 1, sends nothing.
        if (null == callName || ctrlcode > 1 || ctrlcode < 0) {
            return;
        }
        Array.AndroidCallInfo androidCallInfo = new Array.AndroidCallInfo();
        androidCallInfo.ctrlCode = ctrlcode;
        if (androidCallInfo.ctrlCode == 1) {
            // The name is encoded with the platform default charset, which is UTF-8 on Android,
            // matching the UTF-8 cut used below. Taking the cut at index 14 means at most 15 bytes
            // are copied.
            byte[] bytes = callName.getBytes();
            androidCallInfo.phoneNumLen = checkUTF8ValidPosInLegth(callName, 14);
            System.arraycopy(bytes, 0, androidCallInfo.phoneNumber, 0, androidCallInfo.phoneNumLen);
        }
        LogUtils.i(TAG, BleConstanst.SDK_AIP_DATA, "phoneNumLen==" + androidCallInfo.phoneNumLen + "--------callName==" + new String(androidCallInfo.phoneNumber).toString());
        pushAPPDataToAnalyzer(2, 1, androidCallInfo);
    }

    /**
     * Holds one slot per message type 0 to 8, each with the time of the last message of that type
     * passed on. sendAndroidMessageInfo uses it to drop older or repeated messages.
     */
    AndroidMsgTime[] androidMsgTime = new AndroidMsgTime[9];

    public void sendAndroidMessageInfo(long msgUtc, String time, String content, int type, int total) {
        AndroidMsgTime androidMsgTimeTmp = new AndroidMsgTime();
        Array.AndroidMsgInfo androidMsgInfo = new Array.AndroidMsgInfo();

        // time must be exactly 8 characters, such as "09:05:30". type must index the 9 slots
        // above, and total must be positive; otherwise nothing is sent.
        if (time.length() != 8 || type >= 9 || type < 0 || total <= 0) {
            return;
        }

        String[] timeArray = time.split("[:]");
        androidMsgTimeTmp.msgWhenHH = Integer.parseInt(timeArray[0]);
        androidMsgTimeTmp.msgWhenMM = Integer.parseInt(timeArray[1]);
        androidMsgTimeTmp.msgWhenSS = Integer.parseInt(timeArray[2]);

        // A message whose msgUtc is not newer than the last one of its type is dropped, so a
        // second message with the same msgUtc never goes out. The slot is updated before the push,
        // and the parsed seconds are stored there but not copied into the payload.
        if (null != androidMsgTime[type] && msgUtc <= androidMsgTime[type].msgUTC) {
            return;
        }
        androidMsgTime[type] = androidMsgTimeTmp;
        androidMsgTime[type].msgUTC = msgUtc;
        androidMsgInfo.msgTotal = total;
        androidMsgInfo.msgType = type;
        androidMsgInfo.msgWhenHH = androidMsgTimeTmp.msgWhenHH;
        androidMsgInfo.msgWhenMM = androidMsgTimeTmp.msgWhenMM;
        byte[] bytes = content.getBytes();
        // Content over 60 bytes is cut at a UTF-8 boundary at or before index 56, giving at most
        // 57 bytes, and "..." is appended so the total stays within 60. For example, 70 ASCII
        // bytes give 57 + 3 = 60. Shorter content replaces the buffer with its own array.
        if (bytes.length > 60) {
            androidMsgInfo.msgContxtLen = checkUTF8ValidPosInLegth(content, 56);
            System.arraycopy(bytes, 0, androidMsgInfo.msgContxt, 0, androidMsgInfo.msgContxtLen);
            System.arraycopy("...".getBytes(), 0, androidMsgInfo.msgContxt, androidMsgInfo.msgContxtLen, 3);
            androidMsgInfo.msgContxtLen += 3;
        } else {
            androidMsgInfo.msgContxtLen = bytes.length;
            androidMsgInfo.msgContxt = bytes;
        }

        LogUtils.i(TAG, BleConstanst.BLE_FLOW_KEY_SEND_COM, "消息 type ==" + type + "   xiaoxi==" + content);
        pushAPPDataToAnalyzer(2, 2, androidMsgInfo);
    }

    public void setRingPhoneListner(RingPhoneListner ringPhoneListner) {
        this.ringPhoneListner = ringPhoneListner;
    }

    public void setTakePictureListner(TakePictureListner takePictureListner) {
        this.takePictureListner = takePictureListner;
    }

    public void setMusicListner(MusicListner musicListner) {
        this.musicListner = musicListner;
    }

    public void setHeartRateValueListener(HeartRateValueListener heartRateValueListener) {
        this.heartRateValueListener = heartRateValueListener;
    }


    private void updateRealTimeDataBatteryLevel(int batteryLevel) {
        // The loop iterates a snapshot of the copy-on-write set, so a listener may unregister
        // itself inside onGotBatteryLevel without disturbing the loop.
        Iterator iterator = realTimeDataListnerSet.iterator();
        while (iterator.hasNext()) {
            RealTimeDataListner callback = (RealTimeDataListner) iterator.next();
            if (callback != null) {
                callback.onGotBatteryLevel(batteryLevel);
            }
        }
    }


    private void updateRealTimeData(RealTimeData dataModle) {
        Iterator iterator = realTimeDataListnerSet.iterator();
        while (iterator.hasNext()) {
            RealTimeDataListner callback = (RealTimeDataListner) iterator.next();
            callback.onRealTimeData(dataModle);
        }

    }

    public void updateSysnchStatus(int state) {
        // The status is stored before the callbacks run, so a callback that calls synchHistoryData
        // again already sees the new value.
        this.synDataStatus = state;
        Iterator iterator = synchHistoryDataCallBackSet.iterator();
        while (iterator.hasNext()) {
            SynchHistoryDataCallBack callback = (SynchHistoryDataCallBack) iterator.next();
            callback.onSynchStateChange(state);
        }
    }

    public void onAllHistoryDataCallBack(HistoryDataEntity historyDataEntity) {
        // Hands the same entity to every callback of the current sync. The history handler empties
        // the set right after this returns.
        Iterator iterator = synchHistoryDataCallBackSet.iterator();
        while (iterator.hasNext()) {
            SynchHistoryDataCallBack callback = (SynchHistoryDataCallBack) iterator.next();
            callback.onSynchAllHistoryData(historyDataEntity);
        }
    }

    @Override
    public void onConnectStateChange(String macAddress, int status) {

    }

    @Override
    public void onOpenSuccessChannel(String mac) {

    }

    @Override
    public void onDeviceData(byte[] values, UUID characterUUID, String mac) {

    }

    @Override
    public void onAnalyzedData(String mac, int cmdid, int key, Object object) {
        // Routes decoded device data by command id: -1 universal data, 1 real-time data, 2 control
        // requests from the device, 3 upload types and last sync time, and 4 history. Id 5 carries
        // the transfer-layer version, and unknown ids are ignored.
        switch (cmdid) {
            case -1:
                onParseReceiveUniversalDataHandle(cmdid, key, object);
                break;
            case 1:
                onParseRecieveRtDataHandle(cmdid, key, object);
                break;
            case 2:
                onParseRecieveCtrlDataHandle(cmdid, key, object);
                break;
            case 3:
                onParseRecieveGetRtDataHandle(cmdid, key, object);
                break;
            case 4:
                onParseRecieveNrtDataHandle(cmdid, key, object);
                break;

            case 5:
                if (object instanceof Integer) {
                    // Example: version 1 (or 0) sets true, so pair() puts the device into pairing
                    // mode; version 2 sets false, so pair() sends a password. A non-Integer object
                    // leaves the flag unchanged.
                    needSysBlePaired = (Integer) object <= TRANSFER_LAYER_VERSION_NEED_SYS_BLE_PAIRED;
                }
                break;
        }

    }

    private void onParseReceiveUniversalDataHandle(int cmdid, int key, Object object) {
        // Key 1 carries the battery level as an Integer, which is passed to every real-time
        // listener.
        switch (key) {
            case 1:
                if (object instanceof Integer) {
                    updateRealTimeDataBatteryLevel((int) object);
                }
                break;
        }
    }

    private void onParseRecieveGetRtDataHandle(int cmdid, int key, Object object) {
        switch (key) {
            case 1://手环支持的上传类型
                LogUtils.i(TAG, BleConstanst.SDK_AIP_DATA, "手环上传支持类型==" + object.toString());
                break;
            case 2:
                // The object must be boxed as a Long, or this cast throws ClassCastException.
                long last_sync_utc = (long) object;
                LogUtils.i(TAG, BleConstanst.SDK_AIP_DATA, "手环上传上次同步UTC ==" + last_sync_utc);
                LogUtils.e(TAG, BleConstanst.BLE_FLOW_KEY_CONNECT, "可以往设备下发数据，，，上次同步UTC==" + last_sync_utc);
                // The flag passed on is true when the time this app last sent differs from the
                // device's last sync UTC; it is read before setUTC overwrites it.
                boolean isNeedSetParam = Array.syncUtc.lastSyncUtc != last_sync_utc;
                // Real-time upload is switched on first, then the current time is sent. Only after
                // that is the parent told that writes to the device may begin, using the flag
                // computed above.
                setRTSwitch(1);
                this.setUTC();
                onEnableWriteToDevice(getDeviceAddress(), isNeedSetParam);
                break;
        }
    }

    private void onParseRecieveRtDataHandle(int cmdid, int key, Object object) {
        switch (key) {
            case 1://实时数据
                // Step data is dropped while a sent pair password still awaits confirmPassword().
                if (isPairedSuccess()) {
                    if (object instanceof Array.RtData) {
                        Array.RtData rtData = (Array.RtData) object;
                        // Only total steps, calories and distance are copied into the entity the
                        // listeners receive.
                        RealTimeData data = new RealTimeData(rtData.totalSteps, rtData.totalCalorie, rtData.totalDistance);
                        updateRealTimeData(data);
                    }
                }
                break;

            case -1://实时心率数据
                // Key -1 is cast without a type check, and the log line runs even when no
                // heart-rate listener is set.
                RTHeartRate heartRate = (RTHeartRate) object;
                LogUtils.i(TAG, BleConstanst.SDK_AIP_DATA, "实时心率 ==" + heartRate.toString());
                if (null != heartRateValueListener) {
                    heartRateValueListener.onRTHeartRate(heartRate);
                }
                break;
        }
    }

    private void onParseRecieveCtrlDataHandle(int cmdid, int key, Object object) {
        switch (key) {
            case 1://找手机
                // Each control key carries an Integer that is handed unchanged to the matching
                // listener, if one is set. With no listener, the request is only logged.
                int findphone = (int) object;
                LogUtils.i(TAG, BleConstanst.SDK_AIP_DATA, "手环发送找手机指令==" + findphone);
                if (null != ringPhoneListner) {
                    ringPhoneListner.onNeedRingPhone(findphone);
                }
                break;
            case 2://拍照
                int camera = (int) object;
                LogUtils.i(TAG, BleConstanst.SDK_AIP_DATA, "手环发送拍照指令==" + camera);
                if (null != takePictureListner) {
                    takePictureListner.onTakePicture(camera);
                }
                break;
            case 3://音乐
                int musicOp = (int) object;
                LogUtils.i(TAG, BleConstanst.SDK_AIP_DATA, "手环发送音乐指令==" + musicOp);
                if (null != musicListner) {
                    musicListner.onPlayMusic(musicOp);
                }
                break;
        }

    }

    private void onParseRecieveNrtDataHandle(int cmdid, int key, Object object) {
        switch (key) {
            case 255:
                if (!(object instanceof NrtDataTypeModel)) {
                    return;
                }
                NrtDataTypeModel nrtDataTypeModel = (NrtDataTypeModel) object;
                LogUtils.i(TAG, BleConstanst.SDK_AIP_DATA, "解析好的历史数据  " + nrtDataTypeModel.toString());
                // Status 9 is broadcast before the data, so callbacks have already seen it when
                // onSynchAllHistoryData runs.
                updateSysnchStatus(9);
                onAllHistoryDataCallBack(new HistoryDataEntity(nrtDataTypeModel.getListsleep(),
                        nrtDataTypeModel.getListstep(),
                        nrtDataTypeModel.getListdaysTotal(),
                        nrtDataTypeModel.getListHeartRateData()
                ));
                // A request's callback hears only its own sync; the next request brings its own.
                synchHistoryDataCallBackSet.clear();
                break;
        }
    }


    private boolean isNewProtocol() {
        return getProtocolType() == CommonProtocol.NEW_PROTOCOL; //1 代表手环
    }

}
