/*
 * Pairs a device id with the list of its capability services; DeviceCapabilityResponseEntity holds
 * a list of these, one per device. Both fields stay null until they are set.
 */
package com.huawei.smarthome.service.device.bean;

import com.huawei.smarthome.service.base.db.bean.DeviceCapabilityService;

import java.io.Serializable;
import java.util.List;

/**
 * The capability services of one device.
 */
public class DeviceCapabilityEntity implements Serializable {
    private String deviceId;
    private List<DeviceCapabilityService> services;

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public List<DeviceCapabilityService> getServices() {
        return services;
    }

    public void setServices(List<DeviceCapabilityService> services) {
        this.services = services;
    }
}
