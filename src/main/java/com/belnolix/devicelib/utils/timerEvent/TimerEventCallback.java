/*
 * Defines a single-method callback contract that takes no arguments and returns nothing.
 */
package com.belnolix.devicelib.utils.timerEvent;

public interface TimerEventCallback {
    
    public void onTimeCallback();
}
