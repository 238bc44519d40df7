/*
 * Holds a list of DeviceCapabilityEntity objects behind a plain getter and setter; the same list
 * reference is stored and returned, and it is null until set.
 */
package com.huawei.iot.smarthome.api;

import com.huawei.smarthome.service.base.IUnconfusable;

import java.util.List;

public class DeviceCapabilityResponseEntity implements IUnconfusable {
    private List<DeviceCapabilityEntity> deviceCapabilities;

    public List<DeviceCapabilityEntity> getDeviceCapabilities() {
        return deviceCapabilities;
    }

    public void setDeviceCapabilities(List<DeviceCapabilityEntity> deviceCapabilities) {
        this.deviceCapabilities = deviceCapabilities;
    }
}
