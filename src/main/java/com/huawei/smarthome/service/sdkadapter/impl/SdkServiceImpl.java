package com.huawei.smarthome.service.sdkadapter.impl;

import com.huawei.smarthome.service.base.utils.LogUtil;
import com.huawei.smarthome.service.sdkadapter.itf.SdkService;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps the named config of one media SDK type (the media SDKs themselves render video and are
 * not part of this project).
 */
public class SdkServiceImpl implements SdkService {
    private static final String TAG = "SdkService";

    private final ConcurrentHashMap<String, String> mConfigs = new ConcurrentHashMap<>();

    @Override
    public String getConfig(String name) {
        return mConfigs.get(name);
    }

    /**
     * The mode is the caller's config index; a name has one value whatever the mode.
     */
    @Override
    public void setConfig(String name, String value, int mode) {
        LogUtil.d(TAG, "setConfig " + name + ", mode " + mode);
        if (null == value) {
            mConfigs.remove(name);
        } else {
            mConfigs.put(name, value);
        }
    }
}
