/*
 * Bean for the eventObject of an event whose trigger type is "manual recording", which
 * toEveryThingEvent fills through these setters.
 */
package com.huawei.smarthome.service.event.bean;

import java.io.Serializable;

/**
 * A recording a user started on a camera; data is the JSON of its RecordingEventData.
 */
public class ManualEventEntity implements Serializable {
    private String deviceId;
    private String deviceName;
    private String deviceType;
    private long startTime;
    /**
     * Kept as raw JSON text; this class never parses it into RecordingEventData.
     */
    private String data;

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

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
