/*
 * Value key for timer events, used as the map key in both BleTimerManager.timerMap and
 * BleTimerUtil's task map. equals and hashCode cover all four fields. The object part falls back
 * to the constructor's default object whenever null is given, so neither method ever sees a null
 * object. As a result, new TimerEventType(5, 1) equals new TimerEventType(5, 1, 0, null).
 */
package com.belnolix.devicelib.utils.timerEvent;

/**
 * 功    能：  蓝牙定时事件 事件类型 扩展事件 参数object 区别信道
 */

public class TimerEventType {

    // 按自己设置值 区分
    private int eventLen = 0; // 主
    private int eventType1 = 0;
    private int eventType2 = 0;
    /**
     * Null is never stored; the constructors and the setter keep this default instead.
     */
    private Object eventObject = ""; // object对象

    /**
     * Leaves eventType2 at 0 and the default object, so it matches a four-argument key built with
     * 0 and null.
     */
    public TimerEventType(int eventLen, int eventType1) {
        this.eventLen = eventLen;
        this.eventType1 = eventType1;
    }

    public TimerEventType(int eventLen, int eventType1, Object eventObject) {
        this.eventLen = eventLen;
        this.eventType1 = eventType1;
        if(null!=eventObject){
            this.eventObject = eventObject;
        }
    }

    public TimerEventType(int eventLen, int eventType1, int eventType2, Object eventObject) {
        this.eventLen = eventLen;
        this.eventType1 = eventType1;
        this.eventType2 = eventType2;
        if(null!=eventObject){
            this.eventObject = eventObject;
        }
    }

    /***************************************  get set    *********************************************/
    public int getEventLen() {
        return eventLen;
    }

    /**
     * Changing any field of an instance already used as a map key changes its hash, so later
     * lookups with that instance miss the entry.
     */
    public void setEventLen(int eventLen) {
        this.eventLen = eventLen;
    }

    public int getEventType1() {
        return eventType1;
    }

    public void setEventType1(int eventType1) {
        this.eventType1 = eventType1;
    }

    public int getEventType2() {
        return eventType2;
    }

    public void setEventType2(int eventType2) {
        this.eventType2 = eventType2;
    }

    public Object getEventObject() {
        return eventObject;
    }

    /**
     * A null argument is ignored, and the previous object is kept rather than cleared.
     */
    public void setEventObject(Object eventObject) {
        if(null!=eventObject){
            this.eventObject = eventObject;
        }
    }

    /***************************************  override    *********************************************/
    @Override
    public String toString() {
        return "TimerEventType{" +
                "eventLen=" + eventLen +
                ", eventType1=" + eventType1 +
                ", eventType2=" + eventType2 +
                ", eventObject=" + eventObject +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if(o == null)
            return false;
        // Requires the exact same class, so an instance of a subclass never equals a plain
        // TimerEventType.
        if(getClass() != o.getClass())
            return false;
        TimerEventType that = (TimerEventType) o;

        if (eventLen != that.eventLen) return false;
        if (eventType1 != that.eventType1) return false;
        if (eventType2 != that.eventType2) return false;
        // The object part is compared with its own equals, so two distinct objects that are equal
        // still match the same key.
        return eventObject.equals(that.eventObject);
    }

    @Override
    public int hashCode() {
        // Combines the three ints and the object hash with the usual multiply-by-31 scheme,
        // consistent with equals over the same four fields.
        int result = eventLen;
        result = 31 * result + eventType1;
        result = 31 * result + eventType2;
        result = 31 * result + eventObject.hashCode();
        return result;
    }
}
