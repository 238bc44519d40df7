/*
 * Wraps the list of per-device capability entries. The list is stored and returned as given,
 * without a copy, so a change made through either reference is seen through both.
 */
package com.huawei.smarthome.service.device.bean;

import java.io.Serializable;
import java.util.List;

/**
 * The capability services of the devices a query asked for.
 */
public class DeviceCapabilityResponseEntity implements Serializable {
    private List<DeviceCapabilityEntity> deviceCapabilities;

    public List<DeviceCapabilityEntity> getDeviceCapabilities() {
        return deviceCapabilities;
    }

    public void setDeviceCapabilities(List<DeviceCapabilityEntity> deviceCapabilities) {
        this.deviceCapabilities = deviceCapabilities;
    }
}
