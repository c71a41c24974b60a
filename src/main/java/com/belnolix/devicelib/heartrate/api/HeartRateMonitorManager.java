/*
 * Keeps one heart-rate strap manager that passes parsed device data to registered app listeners
 * and starts history syncs. Parsed results come in through onAnalyzedData and are routed by
 * command ID and key in dispenseHearRateData. Real-time records go to the real-time listener set.
 * A finished history list goes to the sync listener set, after the sync status is set to success.
 * synchHistoryData turns on history notifications and marks the sync as running, and synDataStatus
 * stops a repeat call from restarting a sync that is at 7 or 8.
 */
package com.belnolix.devicelib.heartrate.api;

import android.util.Log;

import com.belnolix.devicelib.base.api.Manager;
import com.belnolix.devicelib.base.control.entity.DeviceUUID;
import com.belnolix.devicelib.base.dispatcher.Dispatcher;
import com.belnolix.devicelib.base.dispatcher.DispatcherFactory;
import com.belnolix.devicelib.base.entity.BaseDevice;
import com.belnolix.devicelib.base.entity.DeviceType;
import com.belnolix.devicelib.base.protocol.entity.RTHeartRate;
import com.belnolix.devicelib.heartrate.api.interfaces.RealTimeDataListener;
import com.belnolix.devicelib.heartrate.api.interfaces.SynchHistoryDataListener;
import com.belnolix.devicelib.heartrate.protocol.HRMonotorMarco;
import com.belnolix.devicelib.utils.BleConstanst;
import com.belnolix.devicelib.utils.LogUtils;

import java.util.concurrent.CopyOnWriteArraySet;
import java.util.List;
import java.util.UUID;

public class HeartRateMonitorManager extends Manager {
    private static final String TAG = HeartRateMonitorManager.class.getSimpleName();
    /**
     * Volatile so that the double-checked locking in getInstance hands a fully built instance to
     * other threads.
     */
    private static volatile HeartRateMonitorManager hrMonitorManager;

    private String serviceUUIDStr = "0000fc00-0000-1000-8000-00805f9b34fb";
    private String historyCharacterUUIDStr = "0000fc20-0000-1000-8000-00805f9b34fb";
    /**
     * This is the same service and characteristic pair as the device map's ID_FC00_FC20 entry;
     * synchHistoryData enables notifications on it to start a history download.
     */
    private DeviceUUID historyDeviceUUID = new DeviceUUID(serviceUUIDStr, historyCharacterUUIDStr);

    //用于存放所有注册的实时数据回调接口
    private CopyOnWriteArraySet<RealTimeDataListener> realTimeDataListenerSet;
    //用于存放注册的同步历史数据回调接口
    private CopyOnWriteArraySet<SynchHistoryDataListener> synchHistoryDataCallBackSet;
    //用于存放同步数据的状态
    private int synDataStatus = -1;

    private HeartRateMonitorManager(Dispatcher dispatcher) {
        super(dispatcher);

        realTimeDataListenerSet = new CopyOnWriteArraySet<RealTimeDataListener>();
        synchHistoryDataCallBackSet = new CopyOnWriteArraySet<SynchHistoryDataListener>();
        setDisconnectAfterOpenChannelFailed(false);
    }

    /**
     * 单例模式，线程安全
     * 获取运动心率带设备管理器
     *
     * @return HeartRateMonitorManager 对象
     */
    public static HeartRateMonitorManager getInstance() {
        // The unlocked check skips the class lock once the instance exists. The second check
        // inside the lock stops two racing threads from both building a dispatcher and a manager.
        if (hrMonitorManager == null) {
            synchronized (HeartRateMonitorManager.class) {
                if (hrMonitorManager == null) {
                    Dispatcher dispatcher = DispatcherFactory.newInstance(DeviceType.HRMonitor);
                    hrMonitorManager = new HeartRateMonitorManager(dispatcher);
                }
            }
        }
        return hrMonitorManager;
    }

    /**
     * 删除注册的RealRateDataListener接口
     *
     * @param realTimeDataListener RealRateDataListener接口实例
     * @return 如果实例realTimeDataListener成功移除则返回true，否者false
     */
    public synchronized boolean unregisterRealTimeDataListener(RealTimeDataListener realTimeDataListener) {
        if (realTimeDataListener != null) {
            return realTimeDataListenerSet.remove(realTimeDataListener);
        }
        return false;
    }

    /**
     * 注册RealRateDataListener接口
     *
     * @param realTimeDataListener RealRateDataListener接口实例
     * @return 如果realTimeDataListener成功注册则返回true，
     * 否者false，比如已经注册过了
     */
    public synchronized boolean registerRealTimeDataListener(RealTimeDataListener realTimeDataListener) {
        if (realTimeDataListener != null) {
            // CopyOnWriteArraySet.add returns false for a listener that is already present, so
            // each listener is called at most once per event.
            return realTimeDataListenerSet.add(realTimeDataListener);
        }
        return false;
    }

    /**
     * 删除SynchHistoryDataListener接口
     *
     * @param synchHistoryDataListener SynchHistoryDataListener接口实例
     * @return 如果synchHistoryDataListener成功移除则返回true，否者false
     */
    public boolean unregisterSynchHistoryDataListener(SynchHistoryDataListener synchHistoryDataListener) {
        if (synchHistoryDataListener != null) {
            return synchHistoryDataCallBackSet.remove(synchHistoryDataListener);
        }
        return false;
    }

    /**
     * 注册SynchHistoryDataListener接口
     *
     * @param synchHistoryDataListener SynchHistoryDataListener接口实例
     * @return 如果synchHistoryDataListener成功注册则返回true，
     * 否者false，比如已经注册过了
     */
    public boolean registerSynchHistoryDataListener(SynchHistoryDataListener synchHistoryDataListener) {
        if (synchHistoryDataListener != null) {
            return synchHistoryDataCallBackSet.add(synchHistoryDataListener);
        }
        return false;
    }

    /**
     * 同步心率历史数据
     *
     * @return 同步心率历史数据状态码，当无法连接到设备时返回-1
     */
    public int synchHistoryData() {
        int result = -1;

        BaseDevice baseDevice = getBaseDevice();
        // Without a bound device there is no MAC to report, so -1 is returned and no listener is
        // told anything.
        if (baseDevice == null) {
            return result;
        }

        String mac = baseDevice.getMacAddress();

        // Values 7 and 8 are SYNCH_STATUS_START and SYNCH_STATUS_SYNCHING. For them, listeners
        // hear the current status again and notifications are not re-enabled. Any other value,
        // such as -1 at first or 9 after a finished sync, falls through and starts a new sync.
        if (synDataStatus >= 7 && synDataStatus <= 8) {
            updateSysnchStatus(mac, synDataStatus);
            LogUtils.e(TAG, BleConstanst.BLE_COMMUNICATION_DATA, "已开始同步，或正在同步");
            return synDataStatus;
        }
        // Enabling notify on the history characteristic starts the download, and the status then
        // becomes 8. A first call therefore returns 8, and a repeat call made before the list
        // arrives also returns 8.
        notifyByUUID(historyDeviceUUID, true);
        updateSysnchStatus(mac, SynchHistoryDataListener.SYNCH_STATUS_SYNCHING);
        return synDataStatus;
    }

    /**
     * Both keys must match entries in the device's UUID map; the third entry, ID_FC00_FC21, is not
     * checked.
     */
    @Override
    public boolean isChannelOpened() {
        //是否打开心率通道、历史数据通道
        return isOpenChannel("ID_180D_2A37") && isOpenChannel("ID_FC00_FC20");
    }

    @Override
    public void onDeviceData(byte[] result, UUID character, String mac) {

    }

    @Override
    public void onAnalyzedData(String mac, int cmdid, int key, Object object) {
        // Only DOWNLOAD_CMDID results are handled; any other command ID is ignored.
        switch (cmdid) {
            case HRMonotorMarco.CmdID.DOWNLOAD_CMDID:
                dispenseHearRateData(mac, key, object);
                break;
        }
    }

    @Override
    public void onOpenSuccessChannel(String mac) {

    }

    @Override
    public void onConnectStateChange(String mac, int connectState) {

    }

    /**
     * 更新实时数据到上层调用者
     *
     * @param mac        设备mac地址
     * @param heartRate 实时数据
     */
    private void updateRealTimeHeartRateData(String mac, RTHeartRate heartRate) {
        // The loop runs over a snapshot of the copy-on-write set, so a listener can register or
        // unregister from inside its callback without disturbing it.
        for (RealTimeDataListener realTimeDataCallBack : realTimeDataListenerSet) {
            if (realTimeDataCallBack != null) {
                realTimeDataCallBack.onRealTimeData(mac, heartRate);
            }
        }
    }

    /**
     * 更新同步状态给上层调用者
     *
     * @param mac           设备mac地址
     * @param synDataStatus 同步状态
     */
    private void updateSysnchStatus(String mac, int synDataStatus) {
        // The field is written before any listener is called, so a listener that calls
        // synchHistoryData sees the new status.
        this.synDataStatus = synDataStatus;
        for (SynchHistoryDataListener synchHistoryDataCallBack : synchHistoryDataCallBackSet) {
            if (synchHistoryDataCallBack != null) {
                synchHistoryDataCallBack.onSynchStateChange(mac, synDataStatus);
            }
        }
    }


    /**
     * 处理同步成功后解析到的历史数据
     *
     * @param mac                设备mac地址
     * @param rtHeartRateList 解析完成的历史数据
     */
    private void onAllHistoryDataCallBack(String mac, List<RTHeartRate> rtHeartRateList) {
        for (SynchHistoryDataListener synchHistoryDataCallBack : synchHistoryDataCallBackSet) {
            if (synchHistoryDataCallBack != null) {
                synchHistoryDataCallBack.onGotAllHistoryData(mac, rtHeartRateList);
            }
        }
    }

    /**
     * 分发数据
     */
    private void dispenseHearRateData(String macAddress, int key, Object object) {
        switch (key) {
            case HRMonotorMarco.Key.DOWNLOAD_RT_HEARRATE_KEY:
                // An object of the wrong type for this key is dropped and no callback runs.
                if (!(object instanceof RTHeartRate)) {
                    break;
                }
                RTHeartRate heartRate = (RTHeartRate) object;
                updateRealTimeHeartRateData(macAddress, heartRate);
                break;
            case HRMonotorMarco.Key.DOWNLOAD_NRT_HEARRATE_KEY:
                Log.i(TAG, "接收到历史数据\nobject:" + object);
                // A payload that is not a list leaves the status unchanged, so synchHistoryData
                // keeps treating the sync as in progress.
                if (!(object instanceof List)) {
                    break;
                }
                // Status 9 is reported before the list is delivered. Because 9 lies outside 7 to
                // 8, the next synchHistoryData call starts a fresh sync.
                updateSysnchStatus(macAddress, SynchHistoryDataListener.SYNCH_STATUS_SUCCESS);
                List<RTHeartRate> historyData = (List) object;
                onAllHistoryDataCallBack(macAddress, historyData);
                break;
        }
    }
}
