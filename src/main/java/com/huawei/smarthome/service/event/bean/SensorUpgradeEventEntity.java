/*
 * Bean for the eventObject of an event with trigger type "dmUpgrade", parsed by toEveryThingEvent;
 * it names the device and gives the outcome and time of its upgrade.
 */
package com.huawei.smarthome.service.event.bean;

import java.io.Serializable;

/**
 * A firmware upgrade of a device.
 */
public class SensorUpgradeEventEntity implements Serializable {
    private String deviceId;
    private String deviceName;
    private String deviceType;
    /**
     * upgradeResult is text and upgradeTime is a long, and both are copied as received without
     * checks.
     */
    private String upgradeResult;
    private long upgradeTime;

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public String getUpgradeResult() {
        return upgradeResult;
    }

    public void setUpgradeResult(String upgradeResult) {
        this.upgradeResult = upgradeResult;
    }

    public long getUpgradeTime() {
        return upgradeTime;
    }

    public void setUpgradeTime(long upgradeTime) {
        this.upgradeTime = upgradeTime;
    }
}
