package com.huawei.smarthome.service.sdkadapter.itf;

/**
 * A video player of a media SDK. Config keys: 0 SRTP ("1" or "0"), 1 the video quality index,
 * 2 and 3 the player's modes.
 */
public interface SdkMediaPlayer {
    void setConfigs(int key, String value);

    /**
     * The longest recording the player allows, in seconds.
     */
    void setMaxSupportedTime(int seconds);
}
