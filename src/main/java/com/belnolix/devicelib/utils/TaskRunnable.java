package com.belnolix.devicelib.utils;

/**
 * 可取消的任务
 * @param <T> 扩展信息类型
 * */
public class TaskRunnable<T> implements Runnable {
    public interface TaskListener<Z> {
        /**
         * 执行任务
         * @param task 任务主体
         * @param taskId 任务ID
         * @param periodicTask 是否循环任务
         * @param infiniteTask 是否永远的执行(periodicTask = true,则(infiniteTask=true则永远执行,false则返回超时))
         * @param sender 指令发出方信息
         * @param receiver 指令接收方信息
         * @param data 数据
         * @param extraInfo 扩展信息
         * */
        void onDoTask(TaskRunnable task, Long taskId, boolean periodicTask, boolean infiniteTask, Object sender, Object receiver, byte[] data, Z extraInfo);
        /**
         * 执行任务超时
         * @param task 任务主体
         * @param taskId 任务ID
         * @param periodicTask 是否循环任务
         * @param sender 指令发出方信息
         * @param receiver 指令接收方信息
         * @param data 数据
         * @param extraInfo 扩展信息
         * */
        void onDoTaskTimeout(TaskRunnable task, Long taskId, boolean periodicTask, Object sender, Object receiver, byte[] data, Z extraInfo);
    }

    /**
     * 任务ID
     * */
    private Long taskId;
    /**
     * 是否为循环任务
     * */
    private boolean periodicTask = false;
    /**
     * 永不停止任务(需要外部停止)
     * */
    private boolean infiniteTask = false;
    /**
     * 指令发出方信息
     * */
    private Object sender;
    /**
     * 指令接收方信息
     * */
    private Object receiver;
    /**
     * 数据
     * */
    private byte[] data;
    /**
     * 默认执行一次;周期性任务执行次数需要设置
     * */
    public static final int CNT_MAX_DEFAULT = 1;
    /**
     * 最大执行次数
     * */
    private int cntMax = CNT_MAX_DEFAULT;
    /**
     * 已经执行的次数
     * */
    private int cnt = 0;
    /**
     * 扩展数据
     * */
    private T extraInfo;

    /**
     * Raw type: the full constructor accepts a listener of any type parameter, while
     * setTaskListener requires TaskListener<T>.
     */
    private TaskListener taskListener;

    /**
     * 任务(循环执行直至拿到响应/超时/被取消)
     * @param taskId 任务ID
     * @param cntMax 总执行次数
     * */
    public TaskRunnable(Long taskId, int cntMax) {
        this.taskId = taskId;
        setCntMax(cntMax);
    }

    /**
     * 任务(循环执行直至拿到响应/超时/被取消)
     * @param taskId 任务ID
     * @param periodicTask 是否循环任务
     * @param infiniteTask 是否永远的执行
     * @param sender 指令发出方信息
     * @param receiver 指令接收方信息
     * @param data 数据
     * @param cntMax 总执行次数
     * @param taskListener 监听器
     * */
    public TaskRunnable(Long taskId, boolean periodicTask, boolean infiniteTask, Object sender, Object receiver, byte[] data, int cntMax, TaskListener taskListener) {
        this.taskId = taskId;
        this.periodicTask = periodicTask;
        // Must follow the periodicTask assignment: setInfiniteTask drops true unless the task is
        // already periodic.
        setInfiniteTask(infiniteTask);
        this.sender = sender;
        this.receiver = receiver;
        this.data = data;
        setCntMax(cntMax);
        this.taskListener = taskListener;
    }

    /**
     * 获取任务ID
     * */
    public Long getTaskId() {
        return taskId;
    }

    /**
     * 设置任务ID
     * */
    public void setTaskId(Long taskId) {
        this.taskId = taskId;
    }

    /**
     * 判断是否为循环任务
     * */
    public boolean isPeriodicTask() {
        return periodicTask;
    }

    /**
     * 设置是否为循环任务
     * */
    public void setPeriodicTask(boolean periodicTask) {
        this.periodicTask = periodicTask;
        // Turning periodic on later does not restore a cleared infinite flag.
        if (!periodicTask) {
            this.infiniteTask = false;
        }
    }

    /**
     * 是否为永远任务
     * */
    public boolean isInfiniteTask() {
        return infiniteTask;
    }

    /**
     * 设置是否为永远不停任务(!!!先设置好periodicTask的值,保证循环任务才会生效)
     * @param infiniteTask 是否为永远不停任务
     * @return true 设置成功; false 失败
     * */
    public boolean setInfiniteTask(boolean infiniteTask) {
        boolean ret = false;
        if (periodicTask) {// 必须得是循环任务,才可能是永远任务
            this.infiniteTask = infiniteTask;
            ret = true;
        } else {
            this.infiniteTask = false;
        }
        return ret;
    }

    /**
     * 获取最大执行次数
     * */
    public int getCntMax() {
        return cntMax;
    }

    /**
     * 设置最大执行次数
     * */
    public void setCntMax(int cntMax) {
        // Zero or negative counts fall back to one run; for example, -3 becomes 1.
        this.cntMax = cntMax > 0 ? cntMax : CNT_MAX_DEFAULT;
    }

    /**
     * 获取已经执行的次数
     * */
    public int getCnt() {
        return cnt;
    }

    /**
     * 设置已经执行的次数
     * */
    public void setCnt(int cnt) {
        // Setting 0 lets a finite task run cntMax more times before timing out.
        this.cnt = cnt;
    }

    /**
     * 获取指令发出方信息
     * */
    public Object getSender() {
        return sender;
    }

    /**
     * 设置指令发出方信息
     * */
    public void setSender(Object sender) {
        this.sender = sender;
    }

    /**
     * 获取指令接收方信息
     * */
    public Object getReceiver() {
        return receiver;
    }

    /**
     * 设置指令接收方信息
     * */
    public void setReceiver(Object receiver) {
        this.receiver = receiver;
    }

    /**
     * 获取数据
     * */
    public byte[] getData() {
        return data;
    }

    /**
     * 设置数据
     * */
    public void setData(byte[] data) {
        this.data = data;
    }

    /**
     * 获取扩展数据
     * */
    public T getExtraInfo() {
        return extraInfo;
    }

    /**
     * 设置扩展数据
     * */
    public void setExtraInfo(T extraInfo) {
        this.extraInfo = extraInfo;
    }

    /**
     * 设置任务监听器
     * @param taskListener 任务监听器，如果设置了{@link TaskRunnable#TaskRunnable(Long, boolean, boolean, Object, Object, byte[], int, TaskListener)}内的监听器会被覆写
     * */
    public void setTaskListener(TaskListener<T> taskListener) {
        this.taskListener = taskListener;
    }

    @Override
    public void run() {
        boolean couldDo = false;
        // Infinite tasks skip the count, so cnt stays where it was.
        if (infiniteTask) {// 无穷任务
            couldDo = true;
        } else {// 有限任务
            // Post-increment: with cntMax 3, runs 1 to 3 call onDoTask and every later run calls
            // onDoTaskTimeout, since cnt keeps growing. The schedule must be cancelled to stop.
            if (cnt++ < cntMax) {// 没做完
                couldDo = true;
            }
        }
        // The count advances even with no listener set.
        if (null != taskListener) {
            // Catching here keeps a fixed-rate schedule alive, because the executor stops
            // repeating a task once a run throws.
            try {
                if (couldDo) {
                    taskListener.onDoTask(this, taskId, periodicTask, infiniteTask, sender, receiver, data, extraInfo);
                } else {
                    taskListener.onDoTaskTimeout(this, taskId, periodicTask, sender, receiver, data, extraInfo);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
