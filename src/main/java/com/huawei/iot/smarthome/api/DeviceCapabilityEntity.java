/*
 * Pairs one device id with the list of its DeviceServiceCapability entries. The list is stored as
 * given and returned without copying, so changes made through it reach this object.
 */
package com.huawei.iot.smarthome.api;

import com.huawei.smarthome.service.base.IUnconfusable;

import java.util.List;

/**
 * The capability services of one device.
 */
public class DeviceCapabilityEntity implements IUnconfusable {
    private String deviceId;
    private List<DeviceServiceCapability> services;

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public List<DeviceServiceCapability> getServices() {
        return services;
    }

    public void setServices(List<DeviceServiceCapability> services) {
        this.services = services;
    }
}
