/*
 * Groups one BleTimerUtil timer's key, its cancellable Future and its callback. An instance is
 * stored as the map value in BleTimerUtil, and the TaskRunnable returns it to the listener as
 * extra info. The listener then uses its key for the conditional remove and its callback for the
 * call.
 */
package com.belnolix.devicelib.utils.timerEvent;

import java.util.concurrent.Future;

/**
 * 功    能：  蓝牙定时事件 关闭  消息对象
 */

public class TimeTaskInfo {

    private TimerEventType timerEventType; // 任务

    /**
     * Set only after scheduling, so it can be null for a short time. Cancelling code skips a null
     * Future.
     */
    private Future future;
    //回调
    private TimerEventCallback timerEventCallback;

    /***************************************  get set    *********************************************/
    public TimerEventType getTimerEventType() {
        return timerEventType;
    }

    public void setTimerEventType(TimerEventType timerEventType) {
        this.timerEventType = timerEventType;
    }

    public Future getFuture() {
        return future;
    }

    public void setFuture(Future future) {
        this.future = future;
    }


    public TimerEventCallback getTimerEventCallback() {
        return timerEventCallback;
    }

    public void setTimerEventCallback(TimerEventCallback timerEventCallback) {
        this.timerEventCallback = timerEventCallback;
    }

    /***************************************  override    *********************************************/
    @Override
    public String toString() {
        // Used in the timer log lines to show which timer ran or timed out.
        return "TimeTaskInfo{" +
                "timerEventType=" + timerEventType +
                ", future=" + future +
                ", timerEventCallback=" + timerEventCallback +
                '}';
    }
}
