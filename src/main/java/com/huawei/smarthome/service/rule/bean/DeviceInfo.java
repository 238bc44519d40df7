/*
 * Plain bean that fastjson fills from a condition's deviceInfo object. Both fields stay null when
 * their keys are absent.
 */
package com.huawei.smarthome.service.rule.bean;

import java.io.Serializable;

/**
 * The device and data path a DEVICE_DATA condition watches.
 */
public class DeviceInfo implements Serializable {
    private String deviceId;
    private String path;

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
