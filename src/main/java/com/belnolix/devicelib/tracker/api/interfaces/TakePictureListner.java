/*
 * Callback that signals a request to take a photo, carrying an integer command code.
 */
package com.belnolix.devicelib.tracker.api.interfaces;

/**
 * 拍照回调
 */

public interface TakePictureListner {
    void onTakePicture(int command);
}
