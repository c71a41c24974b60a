/*
 * Runs named timeouts on a TaskManager and keeps them cancellable by event type. startTimerMsg
 * wraps the callback in a TimeTaskInfo, schedules a TaskRunnable, and records the returned Future
 * in a map keyed by TimerEventType. When a task fires, the shared listener runs the callback and
 * drops one-shot entries. stopTimerMsg and stopProtocolTimer cancel Futures looked up in that map.
 * init and close pass straight to the shared TaskManager.
 */
package com.belnolix.devicelib.utils.timerEvent;

import com.belnolix.devicelib.utils.BleConstanst;
import com.belnolix.devicelib.utils.LogUtils;
import com.belnolix.devicelib.utils.TaskManager;
import com.belnolix.devicelib.utils.TaskRunnable;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Future;

/**
 * 功    能：  蓝牙定时事件 关闭  刚起 类似 soft定时器
 */

public class BleTimerUtil {

    private static final Object TAG = BleTimerUtil.class.getSimpleName();

    private static final TaskManager taskManager = new TaskManager();
    /**
     * One entry per equal TimerEventType. ConcurrentHashMap lets stopProtocolTimer remove entries
     * while it iterates the key set without a ConcurrentModificationException.
     */
    private static final Map<TimerEventType, TimeTaskInfo> timerEventTypeTimeTaskInfoMap = new ConcurrentHashMap<>();

    /**
     * 初始化
     */
    public static void init() {
        taskManager.init();
    }

    /**
     * 关闭
     */
    public static void close() {
        taskManager.close();
    }

    /**
     * 开启消息事件
     *
     * @param eventType     事件
     * @param timeout       超时时间 （毫秒）
     * @param isAutoRefresh 是否自动刷新
     * @param callback      回调
     */
    public static void startTimerMsg(TimerEventType eventType, int timeout, boolean isAutoRefresh, TimerEventCallback callback) {
        LogUtils.e(TAG, BleConstanst.BLE_FLOW_KEY_TIMER, "开启任务  " + "线程:" + Thread.currentThread().getId() + " "
                + Thread.currentThread().getName()
                + " type:" + eventType);
        TimeTaskInfo timeTaskInfo = new TimeTaskInfo();
        timeTaskInfo.setTimerEventType(eventType);
        timeTaskInfo.setTimerEventCallback(callback);

        TaskRunnable<TimeTaskInfo> timeTaskRunnable = new TaskRunnable<TimeTaskInfo>(0L, 1);
        timeTaskRunnable.setExtraInfo(timeTaskInfo);
        timeTaskRunnable.setPeriodicTask(isAutoRefresh);
        timeTaskRunnable.setInfiniteTask(isAutoRefresh);
        timeTaskRunnable.setTaskListener(taskListener);
        // The Future is attached only after doTask returns. Until then the info's Future is null,
        // which is why the cancel paths check for null.
        Future future = taskManager.doTask(isAutoRefresh, timeTaskRunnable, timeout, timeout);
        timeTaskInfo.setFuture(future);
        // A later start with an equal event type replaces the earlier timer, which is cancelled so
        // that it cannot go on running unstoppable. A zero timeout only hands the callback to
        // another thread, and several such posts may share a type, so those all still run.
        TimeTaskInfo earlier = timerEventTypeTimeTaskInfoMap.put(eventType, timeTaskInfo);
        // cancel(false) does not interrupt a callback that is already running, and only stops
        // later runs.
        if (timeout > 0 && earlier != null && earlier.getFuture() != null) {
            earlier.getFuture().cancel(false);
        }
    }


    /**
     * 关闭消息事件
     *
     * @param eventType 事件
     */
    public static void stopTimerMsg(TimerEventType eventType) {
        LogUtils.e(TAG, BleConstanst.BLE_FLOW_KEY_TIMER, "关闭任务  " + "线程:" + Thread.currentThread().getId() + " "
                + Thread.currentThread().getName()
                + " type:" + eventType);
        TimeTaskInfo timeTaskInfo = timerEventTypeTimeTaskInfoMap.get(eventType);
        timerEventTypeTimeTaskInfoMap.remove(eventType);
        if (timeTaskInfo == null) {
            return;
        }
        Future future = timeTaskInfo.getFuture();
        if (future == null) {
            return;
        }

        future.cancel(true);
    }

    /**
     * 停止底层 协议 超时
     * 小于等于 此值 为 业务协议
     */
    public static void stopProtocolTimer(int bleMsgWhatBorderValue) {
        for (TimerEventType timerEventType : timerEventTypeTimeTaskInfoMap.keySet()) {
            if (timerEventType != null && timerEventType.getEventLen() > bleMsgWhatBorderValue) {
                TimeTaskInfo timeTaskInfo = timerEventTypeTimeTaskInfoMap.get(timerEventType);
                timerEventTypeTimeTaskInfoMap.remove(timerEventType);

                if (timeTaskInfo == null) {
                    continue;
                }
                if (timeTaskInfo.getFuture() == null) {
                    continue;
                }
                timeTaskInfo.getFuture().cancel(true);
            }
        }
    }

    /**
     * 任务执行 返回的监听
     */
    private static TaskRunnable.TaskListener<TimeTaskInfo> taskListener = new TaskRunnable.TaskListener<TimeTaskInfo>() {
        @Override
        public void onDoTask(TaskRunnable taskRunnable, Long taskId, boolean periodicTask, boolean infiniteTask, Object sender,
                             Object receiver, byte[] datas, TimeTaskInfo extraInfo) {
            // Without extra info there is no callback and no key, so nothing can be done.
            if (extraInfo == null) {
                return;
            }
            LogUtils.e(TAG, BleConstanst.BLE_FLOW_KEY_TIMER, "执行任务  " + "线程:" + Thread.currentThread().getId() + " "
                    + Thread.currentThread().getName()
                    + " extraInfo:" + extraInfo);
            // 执行回调
            if (extraInfo.getTimerEventCallback() != null) {
                extraInfo.getTimerEventCallback().onTimeCallback();
            }
            // 非周期任务 执行后移除, unless the callback already started a new timer of its type
            if (!periodicTask) {
                // Periodic entries are never removed here; they stay in the map until stopTimerMsg
                // or stopProtocolTimer removes them.
                timerEventTypeTimeTaskInfoMap.remove(extraInfo.getTimerEventType(), extraInfo);
            }
        }

        @Override
        public void onDoTaskTimeout(TaskRunnable taskRunnable, Long taskId, boolean periodicTask, Object sender, Object receiver,
                                    byte[] datas, TimeTaskInfo extraInfo) {
            LogUtils.e(TAG, BleConstanst.BLE_FLOW_KEY_TIMER, "执行任务超时  " + "线程:" + Thread.currentThread().getId() + " "
                    + Thread.currentThread().getName()
                    + " extraInfo:" + extraInfo);
            // 移除
            if (extraInfo != null) {
                // The two-argument remove drops the entry only if it still maps to this info, so a
                // newer timer of the same type survives.
                timerEventTypeTimeTaskInfoMap.remove(extraInfo.getTimerEventType(), extraInfo);
            }
        }
    };
}
