/*
 * Callback that passes a music playback control request as an integer command code.
 */
package com.belnolix.devicelib.tracker.api.interfaces;

/**
 * 音乐播放控制回调
 */

public interface MusicListner {
    void onPlayMusic(int command);
}
