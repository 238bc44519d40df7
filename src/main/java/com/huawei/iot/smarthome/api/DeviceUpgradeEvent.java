/*
 * Records a firmware upgrade of one device as an Event subclass, with the device's id, name and
 * type, the result as text and the upgrade time as a long. Its EventModel constructor fills only
 * the base event fields, as the other event types here do.
 */
package com.huawei.iot.smarthome.api;

import com.huawei.smarthome.service.base.IUnconfusable;
import com.huawei.smarthome.service.base.db.bean.EventModel;

/**
 * A firmware upgrade of a device and its result.
 */
public class DeviceUpgradeEvent extends Event implements IUnconfusable {
    private String deviceId;
    private String deviceName;
    private String deviceType;
    private String upgradeResult;
    /**
     * Kept apart from the inherited startTime. It reads 0 until set.
     */
    private long upgradeTime;

    public DeviceUpgradeEvent() {
    }

    /**
     * Copies the base event fields of the model.
     */
    public DeviceUpgradeEvent(EventModel eventModel) {
        setEventId(eventModel.getEventId());
        setHomeId(eventModel.getHomeId());
        setTriggerType(eventModel.getTriggerType());
        setStartTime(eventModel.getStartTime());
    }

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
