/*
 * Runs polled software timers on a 100 ms java.util.Timer tick and hands the expired ones to
 * callbacks on the Android main thread. SysTimerStart first makes sure the tick is running, then
 * adds a node to the head of a singly linked list or replaces the parameters of a node that
 * matches. Each SysTimerUpdate tick counts every node down, posts expired events to the
 * main-looper Handler, and then reloads or unlinks the node. The posted runnable looks up the
 * callback in timerMap by an equal TimerEventType, so registerTimerEvent must run before expiry,
 * or the event is only logged. The list is guarded by the ReentrantLock, and the map by the class
 * monitor.
 */
package com.belnolix.devicelib.utils.timerEvent;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.belnolix.devicelib.utils.BleConstanst;
import com.belnolix.devicelib.utils.LogUtils;

import java.util.LinkedHashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 功    能：  定时器 （轮询）
 */
public class BleTimerManager {
    public static final String TAG = BleTimerManager.class.getSimpleName();

    //描述定时器事件
    public static LinkedHashMap<TimerEventType, TimerEventCallback> timerMap = new LinkedHashMap<>();

    /**
     * The put replaces any callback under an equal key, meaning all four TimerEventType fields are
     * equal. The earlier callback is then dropped, and only the replacement is logged as an error.
     */
    public static synchronized void registerTimerEvent(TimerEventType eventType,  TimerEventCallback eventCallback){
        TimerEventCallback pre = timerMap.put(eventType,  eventCallback);
        if(null!=pre){
            LogUtils.e(TAG, BleConstanst.BLE_FLOW_KEY_TIMER,"替换已有的定时任务  " + eventType.toString());
        }else{
            LogUtils.i(TAG, BleConstanst.BLE_FLOW_KEY_TIMER,"新的定时任务  " + eventType.toString());
        }
    }

    public static synchronized void unRegisterTimerEvent(TimerEventType eventType){
        TimerEventCallback remove = timerMap.remove(eventType);
        if(remove!=null){
            LogUtils.i(TAG, BleConstanst.BLE_FLOW_KEY_TIMER,"停止定时任务" + eventType.toString());
        }else {
            LogUtils.e(TAG, BleConstanst.BLE_FLOW_KEY_TIMER,"所停任务，未开启" + eventType.toString());
        }
    }

    /**
     * Bound to the main looper, so timer callbacks run on the main thread and not on the Timer
     * thread that detects expiry.
     */
    private static Handler handler = new Handler(Looper.getMainLooper());

    //定时器是否开启
    private static boolean isStartTime = false;

    /**
     * 定时器 参数
     */
    public static class TimerEventPara{
        /**
         * These four values identify a timer. SysFindTimer matches nodes on all four, and expiry
         * copies them into a TimerEventType to find the callback.
         */
        public int timerEventLen = 0;
        public int timerEventType1 = 0;
        public int timerEventType2 = 0;
        public Object timerEventObject;
    }

    /**
     * 定时时长
     */
    public static class TimerTimePara{
        /**
         * timeout is the remaining milliseconds and counts down each tick. A reloadTimeout above
         * zero makes the node periodic, and it is restored from that value when it fires.
         */
        public int timeout = 0;
        public int reloadTimeout = 0;
    }

    public static class TimerPara{
        public TimerEventPara timerEventPara = new TimerEventPara();
        public BleTimerManager.TimerTimePara timerTimePara = new BleTimerManager.TimerTimePara();
    }

    /**
     * One node of the timer list. New nodes are pushed at the head, so the list runs from newest
     * to oldest.
     */
    public static class TimerList {
        public TimerPara timerPara;
        public TimerList next = null;
    }

    /**
     * Head of the timer list; null means no active timers. Read and written only under lock,
     * except that TimerListReset also takes the lock.
     */
    private static TimerList timer_list_first;

    /**
     * Only the list is dropped; callbacks registered in timerMap stay registered.
     */
    public static void TimerListReset(){
        // Under the lock, so a tick walking the list cannot restore cleared nodes.
        lock.lock();
        timer_list_first = null;
        lock.unlock();
    }

    private static Lock lock = new ReentrantLock();

    /**
     * Returns the 1-based position of the first node whose four event fields match, or 0 for an
     * empty list or no match. Example: in the list A->B, a match on B returns 2. Callers hold lock
     * while they use the result. The comparison calls equals on the stored node's object.
     */
    private static int SysFindTimer(TimerPara tmpTimerPara){
        int cnt = 0;
        if( timer_list_first == null)
            return 0;

        Log.d(TAG, "new timer info:what:" + tmpTimerPara.timerEventPara.timerEventLen
                + " timerEventType1:" + tmpTimerPara.timerEventPara.timerEventType1
                +" timerEventType2:" + tmpTimerPara.timerEventPara.timerEventType2);

        for( TimerList data = timer_list_first; data != null; data = data.next ){
            cnt++;
            if( (data.timerPara.timerEventPara.timerEventLen == tmpTimerPara.timerEventPara.timerEventLen)
                    && (data.timerPara.timerEventPara.timerEventType1 == tmpTimerPara.timerEventPara.timerEventType1)
                    && (data.timerPara.timerEventPara.timerEventType2 == tmpTimerPara.timerEventPara.timerEventType2)
                    && (data.timerPara.timerEventPara.timerEventObject.equals(tmpTimerPara.timerEventPara.timerEventObject))
            ){
                return cnt;
            }
        }
        return 0;
    }
    /**
     * TimerStart runs before the lock is taken, so the tick may already be running while the node
     * is being inserted.
     */
    public static void SysTimerStart(TimerPara tmpTimerPara, boolean autoReload){
        TimerList toListfist;
        TimerStart();
        lock.lock();

        int offsetTimerList = SysFindTimer(tmpTimerPara);
        Log.d(TAG, "add new timer offset: " + offsetTimerList);
        if( offsetTimerList == 0 )    {
            TimerList data = new TimerList();
            data.timerPara = tmpTimerPara;
            // Only a new node gets reloadTimeout copied from timeout, so a 500 ms timer fires
            // every 500 ms. A replaced node keeps whatever reloadTimeout the caller's TimerPara
            // carries.
            if(true == autoReload){
                data.timerPara.timerTimePara.reloadTimeout = tmpTimerPara.timerTimePara.timeout;
            }
            // Pushing at the head keeps insertion O(1).
            data.next = timer_list_first;
            timer_list_first = data;
        }
        else{
            Log.d(TAG, "modify timer");
            toListfist = timer_list_first;
            // Advances position minus one steps from the head. For example, position 3 takes two
            // steps and reaches the third node.
            while( -- offsetTimerList != 0){
                toListfist = toListfist.next;
            }
            if(null == toListfist)
            {
                Log.d(TAG, "moofit-Timer==Tiemr error");
            }
            // The whole parameter object is swapped, so the countdown restarts from the new
            // timeout instead of continuing the old one.
            toListfist.timerPara = tmpTimerPara;//exchange the paramter
        }
        lock.unlock();
        Log.e("timer start", "SysTimerStart:out ");
    }


    /**
     * Unlinks the matching node so it never fires, without touching its timerMap registration. pre
     * stays null when the match is the head (position 1), and then the head itself moves forward.
     * The early return releases the lock before it leaves.
     */
    public static void SysTimerStop(TimerPara tmpTimerPara){
        TimerList toListfist;
        TimerList pre;

        lock.lock();

        int offsetTimerList = SysFindTimer( tmpTimerPara);
        if(offsetTimerList == 0 ) {

            lock.unlock();
            return;
        }
        pre = null;
        toListfist = timer_list_first;
        while( --offsetTimerList != 0 ) {
            pre = toListfist;
            toListfist = toListfist.next;
        }

        if(null == pre){
            timer_list_first = timer_list_first.next;
        }
        else{
            pre.next = toListfist.next;//del the tiemr node
        }

        lock.unlock();
    }
    /** 定时器 */
    private static Timer timer;
    private static TimerTask task;

    /** 开启一个 定时  */
    public synchronized static void TimerStart(){
        if(!isStartTime){
            task = new TimerTask() {
                @Override
                public void run() {
                    SysTimerUpdate(TIME_UPDATE);
                }
            };

            if (null == timer) {
                timer = new Timer();
                LogUtils.e(TAG, BleConstanst.BLE_FLOW_KEY_TIMER,"开启定时器");
                timer.schedule(task, 1000, TIME_UPDATE);
            }
            isStartTime = true;
        }
    }

    /** 关闭定时器 */
    public static void TimerCancel(){
        if(null != timer){
            timer.cancel();
            timer.purge();
            isStartTime = false;
            LogUtils.e(TAG, BleConstanst.BLE_FLOW_KEY_TIMER,"关闭定时器");
            timer = null;
            task = null;
            TimerListReset();
        }

    }
    /**
     * The tick period and the amount taken off each timeout per tick are the same value, so
     * timeouts are effectively rounded up to multiples of 100 ms.
     */
    private final static int TIME_UPDATE = 100;  //毫秒为单位

    /**
     * Counts each node down by updatetime and clamps it at zero. Example: a timeout of 250 goes to
     * 150, then 50, then is clamped to 0 and fires on the third tick, about 300 ms after counting
     * starts.
     */
    public static void SysTimerUpdate(int updatetime){
        int timercnt = 0;
        TimerList pre;
        TimerList toListfist;

        lock.lock();

        toListfist = timer_list_first; //list' header
        pre = null;



        while( toListfist != null){
            timercnt++;
            if(toListfist.timerPara.timerTimePara.timeout > updatetime){
                toListfist.timerPara.timerTimePara.timeout -= updatetime;
            }
            else{
                toListfist.timerPara.timerTimePara.timeout = 0;
            }

            if( toListfist.timerPara.timerTimePara.timeout == 0){
                TimerEventType eventType = new TimerEventType(toListfist.timerPara.timerEventPara.timerEventLen,
                        toListfist.timerPara.timerEventPara.timerEventType1,
                        toListfist.timerPara.timerEventPara.timerEventType2,
                        toListfist.timerPara.timerEventPara.timerEventObject);

                // The callback is posted, not run here, so user code never runs while lock is
                // held. The remove flag is true for one-shot nodes, so their registration is
                // dropped after they run.
                timerEventCallback(eventType, toListfist.timerPara.timerTimePara.reloadTimeout <= 0);

                // A reloading node stays in the list and becomes pre; a one-shot node is unlinked
                // while pre stays on the previous survivor.
                if(toListfist.timerPara.timerTimePara.reloadTimeout > 0){
                    toListfist.timerPara.timerTimePara.timeout = toListfist.timerPara.timerTimePara.reloadTimeout;
                    pre = toListfist;

                }
                else{
                    // pre being null means the expired node is the current head.
                    if(null == pre){
                        timer_list_first = toListfist.next;
                    }
                    else{
                        pre.next = toListfist.next;//del the tiemr node
                        for( TimerList test_list = timer_list_first; test_list != null; test_list = test_list.next );
                    }
                }
                // The unlinked node keeps its own next link, so the walk can continue from it.
                toListfist = toListfist.next;
            }
            else {
                pre = toListfist;
                toListfist = toListfist.next;
            }
        }
        lock.unlock();
    }


    /**
     * Synchronized like register and unregister, so a lookup never sees the map while it is being
     * changed.
     */
    static synchronized private TimerEventCallback getEventCallback(TimerEventType eventType){
        return timerMap.get(eventType);
    }


    /**
     * The lookup happens when the runnable runs on the main thread, not at expiry. A registration
     * changed in between therefore decides which callback runs.
     */
    private static void timerEventCallback(TimerEventType eventType, boolean remove){
        handler.post(new Runnable() {
            @Override
            public void run() {
                TimerEventCallback timerEventCallback = getEventCallback(eventType);
                if(null != timerEventCallback){
                    LogUtils.i(TAG, BleConstanst.BLE_FLOW_KEY_TIMER,"定时任务回调，执行任务" + eventType.toString());
                    timerEventCallback.onTimeCallback();
                    if(remove){
                        unRegisterTimerEvent(eventType);
                    }
                }else {
                    LogUtils.e(TAG, BleConstanst.BLE_FLOW_KEY_TIMER,"定时任务到，未发现回调对象" + eventType.toString());
                }
            }
        });
    }
}
