/*
 * A started Android service that promotes itself to the foreground with a notification and opens
 * BLE GATT connections for callers. Callers get the running service through the static instance
 * that getInstance hands out. The notification channel name, id and importance are static
 * settings, read each time setForeground runs, so they must be set before the service starts to
 * take effect. The instance is set when a start command arrives and cleared when the service is
 * destroyed.
 */
package com.belnolix.devicelib.base.control.manage;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.belnolix.devicelib.base.control.interfaces.BleDeviceOperation;

/**
 * 服务辅助
 */
@SuppressLint("NewApi")
public class BluetoothLeService extends Service implements BleDeviceOperation{
    private final static String TAG = BluetoothLeService.class.getSimpleName();

    /**
     * 默认通道名
     */
    public final static String DEFAULT_NOTIFICATION_CHANNEL_NAME = TAG;

    /**
     * 默认通道id
     */
    public final static String DEFAULT_NOTIFICATION_CHANNEL_ID = "201802";

    /**
     * 默认通道重要级
     */
    public static int DEFAULT_NOTIFICATION_CHANNEL_IMPORTANCE = NotificationManager.IMPORTANCE_DEFAULT;

    /**
     * 服务实例
     */
    private static BluetoothLeService sInstance;

    /**
     * 全局'handler'对象
     */
    private static Handler serviceHandler = null;

    /**
     * 通道名
     */
    private static String notificationChannelName = DEFAULT_NOTIFICATION_CHANNEL_NAME;

    /**
     * 通道id
     */
    private static String notificationChannelId = DEFAULT_NOTIFICATION_CHANNEL_ID;

    /**
     * 通道重要级
     */
    private static int importanceOfNotificationChannel = DEFAULT_NOTIFICATION_CHANNEL_IMPORTANCE;

    public static BluetoothLeService getInstance(Context context) {
        if (sInstance == null) {
            synchronized (BluetoothLeService.class) {
                // With a null context nothing is started and the method returns null.
                if(sInstance == null && context != null){
                    Intent intent = new Intent(context, BluetoothLeService.class);
                    // startService returns before onStartCommand runs, so the first call still
                    // returns null; a caller must ask again after the service has started.
                    context.startService(intent);
                }
            }
        }
        // Non-null only after onStartCommand has stored the instance and before onDestroy clears
        // it.
        return sInstance;
    }

    /**
     * 是否必须需要通道
     * Android系统 >= 8.0
     */
    public static boolean mustAssignNotificationChannel(){
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    /**
     * 获取通道名
     */
    public static String getNotificationChannelName() {
        return notificationChannelName;
    }

    /**
     * 设置通道名
     * @param notificationChannelName 通道名
     * @return  bool   true则设置成功,false反之
     */
    public static boolean setNotificationChannelName(String notificationChannelName) {
        // Below Android 8.0, or for a null or empty name, nothing changes and false is returned; a
        // change only reaches channels built by a later setForeground.
        if(mustAssignNotificationChannel() && !TextUtils.isEmpty(notificationChannelName)){
            BluetoothLeService.notificationChannelName = notificationChannelName;
            return true;
        }
        return false;
    }

    /**
     * 获取通道id
     */
    public static String getNotificationChannelId() {
        return notificationChannelId;
    }

    /**
     * 设置通道id
     * @param notificationChannelId 通道id
     * @return  bool   true则设置成功,false反之
     */
    public static boolean setNotificationChannelId(String notificationChannelId) {
        // Same rules as the name setter: false below Android 8.0 or for a null or empty id.
        if(mustAssignNotificationChannel() && !TextUtils.isEmpty(notificationChannelId)){
            BluetoothLeService.notificationChannelId = notificationChannelId;
            return true;
        }
        return false;
    }

    /**
     * 获取通道重要等级
     */
    public static Integer getImportanceOfNotificationChannel() {
        // The stored int is boxed on return, so callers never receive null.
        return importanceOfNotificationChannel;
    }

    /**
     * 设置通道重要等级
     * IMPORTANCE_NONE = 0;
     * IMPORTANCE_MIN = 1;
     * IMPORTANCE_LOW = 2;
     * IMPORTANCE_DEFAULT = 3;
     * IMPORTANCE_HIGH = 4;
     * IMPORTANCE_MAX = 5;
     * @param importanceOfNotificationChannel 通道重要等级
     * @return  bool   true则设置成功,false反之
     */
    public static boolean setImportanceOfNotificationChannel(Integer importanceOfNotificationChannel) {
        // A null value is rejected, but any other integer is stored as is and passed straight to
        // the NotificationChannel constructor.
        if(mustAssignNotificationChannel() && (importanceOfNotificationChannel != null)){
            BluetoothLeService.importanceOfNotificationChannel = importanceOfNotificationChannel;
            return true;
        }
        return false;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The instance is stored here rather than in onCreate, so it becomes visible only once a
        // start command has been delivered.
        sInstance = this;

        // Each start command rebuilds the channel and the notification with whatever static
        // settings hold at that moment.
        setForeground();

        Log.d(TAG,"onStartCommand()");

        // Keeps the default start mode of Service.
        return super.onStartCommand(intent, flags, startId);
    }

    public void setForeground() {
        //设置service为前台服务，提高优先级
        final NotificationCompat.Builder builder;
        // NotificationChannel exists only on Android 8.0 and later, so the channel is registered
        // there before a builder is tied to its id.
        if (mustAssignNotificationChannel()){ // Android 8.0 新功能设置
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel notification = new NotificationChannel(
                    notificationChannelId, notificationChannelName, importanceOfNotificationChannel);

            manager.createNotificationChannel(notification);
            builder = new NotificationCompat.Builder(this, notificationChannelId);
        }else {
            // Older systems take a builder with no channel id.
            builder = new NotificationCompat.Builder(this);
        }

        // The built notification is posted by startForeground under the fixed id 111.
        Notification notif = builder.build();
        // 将此通知放到通知栏的"Ongoing"即"正在运行"组中
        notif.flags |= Notification.FLAG_ONGOING_EVENT;
        // 表明在点击了通知栏中的"清除通知"后，此通知不清除
        notif.flags |= Notification.FLAG_NO_CLEAR;
        // 标记为前台服务通知
        notif.flags |= Notification.FLAG_FOREGROUND_SERVICE;
        // 开始前台服务
        startForeground(111, notif);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //告诉系统：service不再需要在前台运行，service进程优先级恢复正常
        stopForeground(true);
        // A destroyed service is no longer handed out; the next getInstance starts it again.
        sInstance = null;
        Log.e(TAG, "服务被销毁------------");
    }


    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; callers reach the service through getInstance instead.
        return null;
    }

    @Override
    public synchronized BluetoothGatt connect(BluetoothDevice device, BluetoothGattCallback bluetoothGattCallback) {
        // autoConnect false asks for a direct connection now; GATT events are delivered to the
        // given callback, and the lock on this instance lets only one connect call run at a time.
        return device.connectGatt(this, false, bluetoothGattCallback);
    }
}
