package com.huawei.smarthome.service.sdkadapter.impl;

import com.huawei.smarthome.service.sdkadapter.itf.SdkMediaPlayer;

import java.util.concurrent.ConcurrentHashMap;

/**
 * A player of a media SDK as far as this project goes: it keeps the settings it is given; the
 * rendering belongs to the media SDK.
 */
public class SdkMediaPlayerImpl implements SdkMediaPlayer {
    /**
     * A later value for a key replaces the earlier one; reads see writes made from any thread.
     */
    private final ConcurrentHashMap<Integer, String> mConfigs = new ConcurrentHashMap<>();

    /**
     * Zero until setMaxSupportedTime is called.
     */
    private volatile int mMaxSupportedTime;

    @Override
    public void setConfigs(int key, String value) {
        mConfigs.put(key, value);
    }

    @Override
    public void setMaxSupportedTime(int seconds) {
        mMaxSupportedTime = seconds;
    }

    public String getConfigs(int key) {
        return mConfigs.get(key);
    }

    public int getMaxSupportedTime() {
        return mMaxSupportedTime;
    }
}
