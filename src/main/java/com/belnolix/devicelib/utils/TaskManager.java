/*
 * Schedules Runnables on a scheduled thread pool, either once after a delay or repeatedly at a
 * fixed rate, and hands back the Future for cancelling. init() must run first: before it, and
 * again after close(), doTask returns null instead of scheduling. close() stops both pools with
 * shutdownNow and clears the init flag, so a later init() builds fresh pools.
 */
package com.belnolix.devicelib.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TaskManager {
    private static final String TAG = TaskManager.class.getSimpleName();
    protected boolean debug = Configs.DEBUG;
    public boolean isDebug() {
        return debug;
    }
    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public static final long TIMEOUT_IN_MILLIS_MIN = 15 * 1000;
    protected long timeoutInMillis = TIMEOUT_IN_MILLIS_MIN;
    public static final long RETRY_PERIOD_IN_MILLIS_MIN = 100;
    protected long retryPeriodInMillis = 2000;

    protected int doSingleTaskCntLimit = 3;

    protected ScheduledThreadPoolExecutor scheduledThreadPoolExecutor = null;
    protected ExecutorService executorService = null;

    public void setRetryPeriodInMillis(long retryPeriodInMillis) {
        // Values under 100 ms are raised to it: 20 becomes 100, 2500 is kept.
        if (retryPeriodInMillis < RETRY_PERIOD_IN_MILLIS_MIN) {
            retryPeriodInMillis = RETRY_PERIOD_IN_MILLIS_MIN;
        }
        this.retryPeriodInMillis = retryPeriodInMillis;
    }

    public void setDoSingleTaskCntLimit(int doSingleTaskCntLimit) {
        // Zero or negative limits become 1.
        if (doSingleTaskCntLimit <= 0) {
            doSingleTaskCntLimit = 1;
        }
        this.doSingleTaskCntLimit = doSingleTaskCntLimit;
    }

    protected boolean init = false;
    public boolean init() {
        // Repeat calls return early and keep the existing pools.
        if (init) {
            return init;
        }

        scheduledThreadPoolExecutor = new ScheduledThreadPoolExecutor(Integer.MAX_VALUE);
        // Each task starts a core thread; idle ones end after a minute, as in the cached pool.
        scheduledThreadPoolExecutor.setKeepAliveTime(60, TimeUnit.SECONDS);
        scheduledThreadPoolExecutor.allowCoreThreadTimeOut(true);
        executorService = Executors.newCachedThreadPool();

        init = true;
        return init;
    }
    public boolean isInit() {
        return init;
    }
    public void close() {
        if (scheduledThreadPoolExecutor != null) {
            // shutdownNow interrupts running tasks and discards queued ones, including the next
            // runs of periodic tasks.
            scheduledThreadPoolExecutor.shutdownNow();
            scheduledThreadPoolExecutor = null;
        }

        if (executorService != null) {
            executorService.shutdownNow();
            executorService = null;
        }

        init = false;
    }

    /**
     * 按一定的频率执行任务
     * @param needRetry 是否需要再执行
     * @param runnable 任务
     * */
    public Future doTask(boolean needRetry, Runnable runnable) {
        // Runs at once; with needRetry it repeats at the retry period read at call time.
        return doTask(needRetry, runnable, 0, retryPeriodInMillis);
    }

    /**
     * 按一定的频率执行任务
     * @param needRetry 是否需要再执行
     * @param runnable 任务
     * @param initialDelayInMillis 初次执行需要延时多长时间执行(单位:毫秒)
     * @param retryPeriodInMillis 重试执行任务时间间隔(单位:毫秒)
     * */
    public Future doTask(boolean needRetry, Runnable runnable, long initialDelayInMillis, long retryPeriodInMillis) {
        // A null result means nothing was scheduled, so callers must check it before cancelling.
        if (!isInit()) {
            return null;
        }
        if (runnable == null) {
            return null;
        }
        Future future = null;
        if (needRetry) {
            // This period is not clamped, and scheduleAtFixedRate rejects zero or negative values;
            // a run that throws stops later repeats.
            future = scheduledThreadPoolExecutor.scheduleAtFixedRate(runnable, initialDelayInMillis, retryPeriodInMillis, TimeUnit.MILLISECONDS);
        } else {
            future = scheduledThreadPoolExecutor.schedule(runnable, initialDelayInMillis, TimeUnit.MILLISECONDS);
        }
        return future;
    }
}
