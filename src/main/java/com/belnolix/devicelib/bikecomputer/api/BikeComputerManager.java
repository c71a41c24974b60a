/*
 * Manages a bike computer over BLE as a lazily created singleton. It sends app commands through
 * pushAPPDataToAnalyzer and receives parsed replies in onAnalyzedData, where they are routed by
 * command set id. The hardware version reply decides which pairing path pair takes and triggers a
 * UTC sync, while the set 3 key 2 reply turns on real-time upload and enables writing. File work
 * runs one request at a time: getFileNameList or getFile sets isRequestingData, each set 7 key 2
 * chunk is saved to the path built from mFileCachePath and currentDownloadFileName, and key 255
 * ends the request and notifies the registered callbacks. A disconnect clears the request state.
 */
package com.belnolix.devicelib.bikecomputer.api;

import android.text.TextUtils;
import android.util.Log;

import com.belnolix.devicelib.FitBleKit;
import com.belnolix.devicelib.base.api.Manager;
import com.belnolix.devicelib.base.control.entity.BleDevice;
import com.belnolix.devicelib.base.dispatcher.Dispatcher;
import com.belnolix.devicelib.base.dispatcher.DispatcherFactory;
import com.belnolix.devicelib.base.entity.DeviceType;
import com.belnolix.devicelib.base.protocol.entity.Array;
import com.belnolix.devicelib.base.protocol.entity.FileInfo;
import com.belnolix.devicelib.base.protocol.entity.NrtDataTypeModel;
import com.belnolix.devicelib.bikecomputer.api.entity.DeleteFileSetting;
import com.belnolix.devicelib.bikecomputer.api.interfaces.GetFitFileDataCallback;
import com.belnolix.devicelib.utils.BleConstanst;
import com.belnolix.devicelib.utils.FileUtil;
import com.belnolix.devicelib.utils.FitBleSPUtils;
import com.belnolix.devicelib.utils.HexUtil;
import com.belnolix.devicelib.utils.LogUtils;
import com.belnolix.devicelib.utils.Utils;
import com.belnolix.devicelib.utils.TimeUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

/**
 * 自行车码表管理类.
 *
 * 该类的入口方法是<code>{@link BikeComputerManager#getInstance()}</code>
 * 该类主要业务包括
 * <li>配对</li>
 * <li>控制是否接收实时数据</li>
 * <li>获取文件列表</li>
 * <li>同步指定文件数据</li>
 * <li>删除文件等</li>
 *
 */
public class BikeComputerManager extends Manager {
    private static final String TAG = com.belnolix.devicelib.bikecomputer.api.BikeComputerManager.class.getSimpleName();
    // 存储获取的Fit文件数据的默认的路径
    public static final String DEFAULT_FILE_DIRECTORY_PATH = FileUtil.FILE_CACHE_PATH_ROOT + "FitFile" + File.separator;
    /**
     * volatile makes a fully constructed manager visible to threads that read the field outside
     * the lock in getInstance.
     */
    private static volatile BikeComputerManager bikeComputerManager; // 码表管理器对象

    /**
     * Java's \d matches only ASCII digits here, so "123456" passes while "12345", "1234567" and
     * "12345a" fail.
     */
    private static final String VALID_PAIR_PWD_FORMAT = "^\\d{6}$";    // 密码的合法格式

    /**
     * CopyOnWriteArraySet lets the notify loops iterate while callbacks register or unregister on
     * other threads. Each loop walks a snapshot, so it does not throw
     * ConcurrentModificationException.
     */
    private Set<GetFitFileDataCallback> getFitFileDtaCallbackSet;

    // 记录设备的硬件版本号
    private Integer hardwareVersion = null;
    // 记录是否需要通过系统蓝牙进行配对
    private Boolean needSysBlePaired = null;
    // 是否配对成功
    private boolean isPairedSuccess = true;
    // 是否正在请求文件数据
    private boolean isRequestingData;
    // 正在下载的文件名称
    private String currentDownloadFileName;
    /**
     * Set by getFile and used with currentDownloadFileName to build the path for each chunk and
     * for the finished file. It is reset to null once a file download completes.
     */
    private String mFileCachePath; // 临时存储文件的路径（用于拼接）
    private int synDataStatus = -1;

    public static BikeComputerManager getInstance() {
        // Double-checked lazy creation on a volatile field; the inner check under the class lock
        // is what prevents two managers from being created.
        if (bikeComputerManager == null) {
            synchronized (BikeComputerManager.class) {
                if (bikeComputerManager == null) {
                    Dispatcher dispatcher = DispatcherFactory.newInstance(DeviceType.BikeComputer);
                    bikeComputerManager = new BikeComputerManager(dispatcher);
                }
            }
        }
        return bikeComputerManager;
    }

    private BikeComputerManager(Dispatcher dispatcher) {
        super(dispatcher);
        // The set keeps a callback that is registered twice from being notified twice.
        getFitFileDtaCallbackSet = new CopyOnWriteArraySet<>();
    }

    /**
     * 获取设备的硬件版本号
     * @return 当前连接的设备的硬件版本号
     */
    public Integer getHardwareVersion() {
        return hardwareVersion;
    }

    /**
     * 获取设备是否需要通过系统蓝牙对设备进行配对的标志
     * @return 当未获取到设备状态时，返回值是null，反之，true，表示需要，false，表示不需要
     */
    public Boolean getNeedSysBlePaired() {
        // Stays null until the hardware version reply arrives, and pair returns false without
        // sending anything while it is null.
        return needSysBlePaired;
    }

    private boolean isPairedSuccess() {
        return isPairedSuccess;
    }

    /**
     * @param state 配对状态是否成功
     */
    private void setPairedSuccess(boolean state) {
        isPairedSuccess = state;
    }

    /**
     * 根据获取的设备信息的数据包进行分析，输出有用的信息
     * @param macAddress mac地址
     * @param cmdid 指令集id
     * @param key 各指令集下的建
     * @param object 获取的数据值，根据上层确定的数据类型，进行实例化
     */
    @Override
    public void onAnalyzedData(String macAddress, int cmdid, int key, Object object) {
        // Set 1 is real-time data, though no keys are handled yet. Set 3 carries the device
        // status, set 5 the hardware version and set 7 the file list and file data. Any other id
        // is ignored.
        switch (cmdid) {
            case 1:
                onParseRecieveRtDataHandle(cmdid, key, object);
                break;

            case 3:
                onParseRecieveGetRtDataHandle(cmdid, key, object);
                break;

            case 5:
                // 获取设备的硬件版本号
                if (object instanceof Integer) {
                    // For example, version 1 gives needSysBlePaired true, so pair only enters pair
                    // mode. Version 2 gives false, so pair requires a six-digit code. A UTC sync
                    // is sent as soon as the version is known.
                    hardwareVersion = (Integer) object;
                    // 当<=1时，需要通过系统蓝牙进行配对；反之，通过配对码进行配对
                    needSysBlePaired = ((Integer)object <= TRANSFER_LAYER_VERSION_NEED_SYS_BLE_PAIRED);
                    // 同步时间标志符
                    this.setUTC();
                }
                break;

            case 7:
                onParseRecieveNrtDataHandle(cmdid, key, object);
                break;

            default:
                break;
        }
    }

    @Override
    public void onConnectStateChange(String address, int state) {
        // A transfer cut off by a lost link never gets its key 255 reply, so the drop ends it.
        if (state == BleDevice.STATE_DISCONNECTED) {
            isRequestingData = false;
            // With the name cleared, a later key 255 reply is handled as a file-list reply.
            // getFile sets a fresh name before any new download.
            currentDownloadFileName = null;
        }
    }

    /**
     * 当动态通道开启成功会会调用该方法.
     *
     * @param address 码表设备mac地址
     */
    @Override
    public void onOpenSuccessChannel(String address) {
    }

    @Override
    public void onDeviceData(byte[] data, UUID uuid, String macAddress) {
    }

    /**
     * 当获取到秘钥校验的结果后，调用该方法，确认是否配对成功.
     */
    public void confirmPassword() {
        this.setPairedSuccess(true);
        Integer status = 0;
        LogUtils.i(TAG, BleConstanst.BLE_FLOW_KEY_CONNECT, "发送配对成功");
        // Sends status 0 on set 1 key 17 as the pairing-success report. The local flag is set to
        // true first, undoing the false set by sendPairPassword.
        pushAPPDataToAnalyzer(1, 17, status);
    }

    /**
     * 码表，蓝牙配对.
     *
     * <p>如果硬件版本号小于等于1的，不需要配对密码，反之，配对密码不能为空</p>
     *
     * @param pairPwd 配对密码
     * @return 如果不满足入参校验规则，则直接返回false
     */
    public boolean pair(String pairPwd) {
        boolean result = false;
        // A true result only means a command was sent, not that pairing succeeded.
        if (needSysBlePaired != null) {
            if (!needSysBlePaired) {
                if (!TextUtils.isEmpty(pairPwd)) {
                    // 如果需要配对码进行校验，首先确保配对码格式的正确性，设备的是6位数字
                    if (pairPwd.matches(VALID_PAIR_PWD_FORMAT)) {
                        // The regex already guarantees six digits, so the format check inside
                        // sendPairPassword cannot throw on this path.
                        this.sendPairPassword(pairPwd);
                        result = true;
                    }
                }
            } else {
                // On the system-pairing path pairPwd is ignored, so even a null password returns
                // true after the pair-mode command is sent.
                this.setEnterPairMode();
                result = true;
            }
        }

        return result;
    }

    // 传输层版本号不大于该值时，需要通过系统蓝牙进行配对
    private static final int TRANSFER_LAYER_VERSION_NEED_SYS_BLE_PAIRED = 0x01;

    /**
     * 设置实时数据上传开关.
     *
     * @param switchOn 开关状态
     */
    private void setRTSwitch(int switchOn) {
        // Only the real-time field is set before sending on set 1 key 4. The only caller passes 1,
        // from the set 3 key 2 handler.
        Array.UploadCtrlSwitch ctrlSwitch = new Array.UploadCtrlSwitch();
        ctrlSwitch.RtDatSetting = switchOn;
        pushAPPDataToAnalyzer(1, 4, ctrlSwitch);
    }

    /**
     * 设置进入配对模式.
     */
    private void setEnterPairMode() {
        // PairSetting 0 is sent on set 1 key 16.
        Array.UploadCtrlSwitch ctrlSwitch = new Array.UploadCtrlSwitch();
        ctrlSwitch.PairSetting = 0;
        final int functionIdNeedResp = 1;
        final int keyNeedResp = 16;
        pushAPPDataToAnalyzer(functionIdNeedResp, keyNeedResp, ctrlSwitch);
    }

    /**
     * 设置手机的配对密码给码表.
     *
     * @param pwd 配对密码
     */
    private void sendPairPassword(String pwd) {
        // Throws on null, on fewer than six characters once spaces are removed, or on a value
        // Utils.isNumeric rejects. The spaces are also stripped from the value that is sent.
        if (pwd == null || pwd.replace(" ", "").length() < 6 || !Utils.isNumeric(pwd)) {
            throw new RuntimeException("Password format is invalid.");
        } else {
            // Marks pairing as pending until confirmPassword sets it back to true.
            this.setPairedSuccess(false);
            LogUtils.i(TAG, BleConstanst.BLE_FLOW_KEY_CONNECT, "发送配对码给设备");
            final int functionIdNeedResp = 1;
            final int keyNeedResp = 18;
            pushAPPDataToAnalyzer(functionIdNeedResp, keyNeedResp, pwd.replace(" ", ""));
        }

    }

    /**
     * 同步UTC
     */
    public void setUTC() {
        final Calendar instance = Calendar.getInstance(Locale.getDefault());
        // 获取当前的时区时间，以秒为单位
        final int zoneOffset = TimeUtils.getZoneOffset();
        // Local wall-clock seconds, not true UTC: the zone offset is added to epoch seconds.
        // Daylight saving is included. For example, at UTC+8 an epoch of 1000 s becomes
        // 1000 + 28800 = 29800.
        final long nowUtc = ((instance.getTimeInMillis() / 1000) + zoneOffset);
        // Stored in the shared Array.syncUtc so the set 3 key 2 handler can compare it with the
        // value the device reports. It is also persisted under "lastSyncUtc".
        Array.syncUtc.lastSyncUtc = nowUtc;

        // 在发出该条指令时，默认存储最新的UTC
        FitBleSPUtils.getInstance(FitBleKit.getInstance().getContext())
                .addOrModify("lastSyncUtc", Array.syncUtc.lastSyncUtc);
        final int functionIdNeedResp = 1;
        final int keyNeedResp = 8;
        // The same local-seconds value goes to the device on set 1 key 8.
        pushAPPDataToAnalyzer(functionIdNeedResp, keyNeedResp, nowUtc);

    }

    /**
     * 注册获取Fit文件的回调,多注册需要去重
     *
     * @param callback 获取Fit文件的回调接口
     */
    public boolean registerGetFitFileDataCallback(GetFitFileDataCallback callback) {
        if (callback != null) {
            // Returns false for a null callback or for one already in the set.
            return getFitFileDtaCallbackSet.add(callback);
        } else {
            return false;
        }
    }

    /**
     * 注销获取Fit文件的回调
     *
     * @param callback 获取Fit文件的回调接口
     * @return 注销结果
     */
    public boolean unregisterGetFitFileDataCallback(GetFitFileDataCallback callback) {
        if (callback != null) {
            // Returns false for a null callback or for one that was never registered.
            return getFitFileDtaCallbackSet.remove(callback);
        } else {
            return false;
        }
    }

    /**
     * 获取码表的文件名列表数据.
     *
     * @return 结果
     */
    public boolean getFileNameList() {
        boolean result = false;
        if (couldRequestFileData()) {
            // Set 6 key 1 with no payload. currentDownloadFileName stays null, so the key 255
            // reply is treated as the file list.
            pushAPPDataToAnalyzer(6, 1, null);
            isRequestingData = true;
            result = true;
        }
        return result;
    }

    /**
     * 获取码表上存储的文件数据.
     *
     * @param fileCachePath 文件在安卓手机上存储的路径
     * @param fileName 在码表上获取的文件名称
     * @return 结果
     */
    public boolean getFile(final String fileCachePath, final String fileName) {
        boolean result = false;
        // If the channel is closed, a request is pending or the name is empty, the method returns
        // false and nothing is sent or created.
        if (couldRequestFileData() && !TextUtils.isEmpty(fileName)) {
            if (!TextUtils.isEmpty(fileCachePath)) {
                File dir = new File(fileCachePath + File.separator);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                // Falls back to the default directory when the path still is not a directory, for
                // example when it names an existing regular file. For a path "dir" and name
                // "a.fit", chunks go to "dir/a.fit".
                mFileCachePath = dir.isDirectory() ? fileCachePath : DEFAULT_FILE_DIRECTORY_PATH;
            } else {
                mFileCachePath = DEFAULT_FILE_DIRECTORY_PATH;
            }

            currentDownloadFileName = fileName;
            File cacheFile = new File(mFileCachePath);
            // Also creates the default directory when the fallback was chosen.
            if (!cacheFile.exists()) {
                cacheFile.mkdirs();
            }
            cacheFile = new File(mFileCachePath + File.separator + currentDownloadFileName);
            if (cacheFile.exists()) {
                // Removes any earlier local copy so that nothing from it remains at the path the
                // new chunks are saved to.
                cacheFile.delete();
            }

            Log.i(TAG, "getFile DEFAULT_FILE_DIRECTORY_PATH:" + DEFAULT_FILE_DIRECTORY_PATH
                    + " fileCachePath:" + fileCachePath + " mFileCachePath:" + mFileCachePath
                    + " currentDownloadFileName:" + currentDownloadFileName + " file:" + cacheFile);
            // Set 6 key 2 carries the device file name. isRequestingData is set only after the
            // request is pushed.
            pushAPPDataToAnalyzer(6, 2, currentDownloadFileName);
            isRequestingData = true;
            result = true;
        }
        return result;
    }

    /**
     * 删除码表上存储的指定文件.
     *
     * 当确定要删除文件时，需要谨慎，请确定数据已经同步。
     *
     * @param fileName 文件的名称
     * @param deleteHistory 是否删除历史记录
     * @param deleteFile 是否删除文件
     * @return 文件名为空时返回false
     */
    public boolean deleteFile(String fileName, boolean deleteHistory, boolean deleteFile) {
        // Wraps the single file in a one-entry list so that the checks and encoding in deleteFiles
        // apply to it.
        if (TextUtils.isEmpty(fileName)) {
            return false;
        }
        Log.i(TAG, "deleteFile fileName:" + fileName + " deleteHistory:" + deleteHistory + " deleteFile:" + deleteFile);
        List<DeleteFileSetting> deleteFileNameList = new ArrayList<>();
        deleteFileNameList.add(new DeleteFileSetting(fileName, deleteHistory, deleteFile));
        return deleteFiles(deleteFileNameList);
    }

    /**
     * 删除码表上存储的指定文件.
     *
     * 当确定要删除文件时，需要谨慎，请确定数据已经同步。
     *
     * @param deleteFileSettingList 待删除文件的设置列表
     * @return 没有可删除的有效文件时返回false
     */
    public boolean deleteFiles(List<DeleteFileSetting> deleteFileSettingList) {
        Log.i(TAG, "deleteFile fileName:" + deleteFileSettingList);
        // Deletion skips the couldRequestFileData gate and leaves isRequestingData untouched.
        if (deleteFileSettingList == null || deleteFileSettingList.size() == 0) {
            return false;
        }
        List<Array.FileToDeleteInfo> fileToDeleteList = new ArrayList<>();
        for (DeleteFileSetting setting : deleteFileSettingList) {
            // Null settings and nameless settings are dropped instead of failing the whole batch.
            if (setting == null || TextUtils.isEmpty(setting.getFileName())) {
                continue;
            }
            Array.FileToDeleteInfo deleteInfo = new Array.FileToDeleteInfo();
            // 第0位表示删除文件，第1位表示删除历史记录
            deleteInfo.fileFlag = (byte)((setting.isDeleteFile() ? 1 : 0)
                    | (setting.isDeleteHistory() ? 2 : 0));
            deleteInfo.fileNameLength = (byte)setting.getFileName().length();
            deleteInfo.fileNameBytes = HexUtil.getASCIIBytes(setting.getFileName());
            fileToDeleteList.add(deleteInfo);
        }
        // When every entry was dropped, nothing is sent and the method returns false.
        if (fileToDeleteList.size() == 0) {
            return false;
        }

        // All valid entries go in one set 6 key 3 command.
        pushAPPDataToAnalyzer(6, 3, fileToDeleteList);
        return true;
    }

    public void setTimeZone() {
        // Sends set 6 key 4 with no payload and without checking the channel or a pending request.
        pushAPPDataToAnalyzer(6, 4, null);
    }

    /**
     * 没有正在进行的请求且文件通道已开启时，才允许请求文件数据
     */
    private boolean couldRequestFileData() {
        // Only one file request may be outstanding. isRequestingData is set when a request is sent
        // and is cleared when a key 255 reply arrives or the link drops.
        return !isRequestingData && isOpenChannel("ID_FD00_FD19");
    }

    // 将设备返回的文件名列表转换后通知所有回调
    private void updateFileNameList(NrtDataTypeModel nrtDataTypeModel) {
        // With no model or no list, callbacks are not notified at all.
        if (null == nrtDataTypeModel || nrtDataTypeModel.getListFileInfo() == null) {
            return;
        }
        List<FileInfo> fileInfoList = nrtDataTypeModel.getListFileInfo();
        List<com.belnolix.devicelib.bikecomputer.api.entity.FileInfo> retList = new ArrayList<>();
        for (FileInfo fileInfo : fileInfoList) {
            if (fileInfo == null) {
                continue;
            }
            // Each non-null device entry becomes an API FileInfo that keeps only its size in
            // kilobytes and its name.
            retList.add(new com.belnolix.devicelib.bikecomputer.api.entity.FileInfo(
                    fileInfo.getFileSizeInKBytes(), fileInfo.getFileName()));
        }

        // Every callback receives the same list instance.
        for (GetFitFileDataCallback callback : getFitFileDtaCallbackSet) {
            if (callback != null) {
                callback.onGotFileNameList(retList);
            }
        }
    }


    // 更新当前请求的文件数据，每一次请求只更新一个文件数据
    private void updateCurrentDownloadingFileData(File file) {
        // If no chunk was saved, the file does not exist and no callback is told the download
        // ended.
        if (file == null || !file.exists() || !file.isFile()) {
            return;
        }

        for (GetFitFileDataCallback callback : getFitFileDtaCallbackSet) {
            if (callback != null) {
                // Passes both the device file name and the absolute local path.
                callback.onGotSpecifiedFile(currentDownloadFileName, file.getAbsolutePath());
            }
        }
    }

    /**
     * Handles set 3 replies. Key 1 only logs the supported types, and key 2 opens the device for
     * writing.
     */
    private void onParseRecieveGetRtDataHandle(int cmdid, int key, Object object) {
        switch (key) {

            case 1:
                LogUtils.i(TAG, BleConstanst.SDK_AIP_DATA, "设备上传支持类型==" + object.toString());
                break;

            case 2:
                // Key 2 always enables real-time upload and resyncs UTC. The flag passed on is
                // true when the UTC this app last sent differs from the device's last synced value.
                final long lastSyncUtc = (long) object;
                LogUtils.i(TAG, BleConstanst.SDK_AIP_DATA, "设备上传上次同步UTC ==" + lastSyncUtc);

                LogUtils.e(TAG, BleConstanst.BLE_FLOW_KEY_CONNECT, "可以往设备下发数据，，，上次同步UTC==" + lastSyncUtc);
                // For example, if the app last sent 29800 and the device reports 29800, the flag
                // is false, while a report of 1000 gives true. This must run before setUTC, which
                // overwrites Array.syncUtc.lastSyncUtc.
                final boolean isNeedSetParam = Array.syncUtc.lastSyncUtc != lastSyncUtc;
                setRTSwitch(1);
                setUTC();
                onEnableWriteToDevice(getDeviceAddress(), isNeedSetParam);
                break;

            default:
                break;
        }
    }

    /**
     * No real-time keys are handled, so every set 1 reply is dropped.
     */
    private void onParseRecieveRtDataHandle(int cmdid, int key, Object object) {
        switch (key) {
            default:
                break;
        }
    }

    // 包含了文件列表和数据两类数据
    private void onParseRecieveNrtDataHandle(int cmdid, int key, Object object) {
        switch (key) {
            case 2:
                // Payloads that are not byte arrays are ignored. Each chunk is passed to
                // FileUtil.saveDataToFile for the path of the current download.
                if (object instanceof byte[]) {
                    byte[] fitData = (byte[])object;
                    FileUtil.saveDataToFile(mFileCachePath + File.separator + currentDownloadFileName, fitData);
                }
                break;

            case 255:
                if (object instanceof NrtDataTypeModel) {
                    // Cleared for both file and list replies, so another request can start as soon
                    // as key 255 arrives.
                    isRequestingData = false;
                    // A set download name means the finished request was a file; otherwise it was
                    // the file list.
                    if (currentDownloadFileName != null) {
                        // 当前请求的是文件数据
                        File file = new File(mFileCachePath + File.separator + currentDownloadFileName);
                        // 保存完当前的Fit文件，通知上层app。
                        LogUtils.i(TAG, BleConstanst.SDK_AIP_DATA, "获取到文件数据 file:" + file);
                        updateCurrentDownloadingFileData(new File(mFileCachePath
                                + File.separator + currentDownloadFileName));
                        // Both fields are cleared only after the callbacks run, because
                        // updateCurrentDownloadingFileData reads currentDownloadFileName.
                        mFileCachePath = null;
                        currentDownloadFileName = null;
                    } else {
                        // 当前请求的是文件列表
                        NrtDataTypeModel nrtDataTypeModel = (NrtDataTypeModel) object;
                        LogUtils.i(TAG, BleConstanst.SDK_AIP_DATA, "解析好的文件名列表数据:" + nrtDataTypeModel.toString());
                        updateFileNameList(nrtDataTypeModel);
                    }
                }
                break;

            default:
                break;
        }
    }

}
