/*
 * Holds the process-wide application Context and the SDK's started state behind a lazily created
 * singleton. initSDK must run before anything calls getContext, which throws until a Context is
 * stored. initSDK starts the timer utility, hands the notification channel settings to
 * BluetoothLeService and then creates that service. resetSDK drops the Context and closes the
 * timer, after which initSDK can run again.
 */
package com.belnolix.devicelib;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.belnolix.devicelib.base.control.manage.BluetoothLeService;
import com.belnolix.devicelib.utils.BleConstanst;
import com.belnolix.devicelib.utils.LogUtils;
import com.belnolix.devicelib.utils.timerEvent.BleTimerUtil;

public class FitBleKit{
    private static final String TAG = FitBleKit.class.getSimpleName();
    /**
     * Created on the first getInstance call under the class lock; the constructor is protected, so
     * subclasses can also construct instances.
     */
    private static FitBleKit instance = null;
    /**
     * Static, so every instance shares it; initSDK stores the application Context rather than the
     * one passed in, so an Activity given by the caller is not kept.
     */
    private static Context context;
    private boolean isInitServer = false;//服务是否已绑定

    public static FitBleKit getInstance() {
        synchronized (FitBleKit.class) {
            if (instance == null) {
                instance = new FitBleKit();
            }
        }
        return instance;
    }

    protected FitBleKit() {
    }

    /**
     * 初始化SDK的Context对象
     *
     * @param appContext 应用的applicationContext
     */
    public boolean initSDK(Context appContext) {

        // Null channel settings are passed through to BluetoothLeService unchanged.
        return initSDK(appContext, null, null, null);

    }
    /**
     * 初始化SDK的Context对象
     *
     * @param appContext 应用的applicationContext
     * @param notificationChannelName 前台服务通知的channel名称
     * @param notificationChannelId 前台服务通知的channelId
     * @param importanceOfNotificationChannel 前台服务通知渠道的重要性
     *
     */

    public boolean initSDK(Context appContext, String notificationChannelName, String notificationChannelId, Integer importanceOfNotificationChannel) throws NullPointerException {
        // A second call while started returns false and keeps the first Context and channel
        // settings.
        if (isInitServer) {
            LogUtils.e(TAG, BleConstanst.BLE_FLOW_KEY_TIMER, "服务已绑定，无需再次绑定");
            return false;
        }
        if (appContext == null) {
            throw new NullPointerException("appContext can not be null.");
        }
        context = appContext.getApplicationContext();

        // Requires API 18 or newer and the BLE system feature; otherwise it throws and
        // isInitServer stays false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            isInitServer = true;
            BleTimerUtil.init();
            BluetoothLeService.setNotificationChannelName(notificationChannelName);
            BluetoothLeService.setNotificationChannelId(notificationChannelId);
            BluetoothLeService.setImportanceOfNotificationChannel(importanceOfNotificationChannel);
            BluetoothLeService.getInstance(context);
        }else{
            throw new RuntimeException("Ble is not supported on your system, so you can't use this SDK.");
        }
        return isInitServer;
    }
    /**
     * Get context object
     * @return Context object
     * */
    public Context getContext() {
        synchronized (FitBleKit.class) {
            if (context == null) {
                throw new RuntimeException("SDK未初始化，app启动时请调用  FitBleKit.getInstance().initSDK( appContext) 进行初始化");
            } else {
                return context;
            }
        }
    }
    /**
     * 复位服务
     */
    public boolean resetSDK() {
        // Returns false without touching any state if initSDK has not succeeded since the last
        // reset.
        if (!isInitServer) {
            LogUtils.e(TAG, BleConstanst.BLE_FLOW_KEY_TIMER, "服务未初始化，无需复位");
            return false;
        }
        // From here on getContext throws until initSDK is called again.
        context = null;
        BleTimerUtil.close();
        isInitServer = false;
        return true;
    }
}
