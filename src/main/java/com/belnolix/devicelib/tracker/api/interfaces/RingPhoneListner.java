/*
 * Callback asking the phone to ring so it can be found, carrying an integer command code.
 */
package com.belnolix.devicelib.tracker.api.interfaces;

/**
 * 寻找手机回调
 */

public interface RingPhoneListner {
    void onNeedRingPhone(int command);
}
