/*
 * Keeps string configs by int index in a concurrent map, so setConfig and getConfig may be called
 * from any thread.
 */
package com.huawei.smarthome.service.base.impl;

import java.util.concurrent.ConcurrentHashMap;

/**
 * A service with numbered config slots, kept in memory.
 */
public class ConfigurableService {
    private final ConcurrentHashMap<Integer, String> mConfigs = new ConcurrentHashMap<>();

    public void setConfig(int index, String value) {
        // ConcurrentHashMap refuses null values, so null clears the slot and getConfig then
        // returns null.
        if (null == value) {
            mConfigs.remove(index);
        } else {
            mConfigs.put(index, value);
        }
    }

    public String getConfig(int index) {
        return mConfigs.get(index);
    }
}
