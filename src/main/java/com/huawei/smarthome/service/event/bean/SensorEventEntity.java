/*
 * Bean for the eventObject of any event whose trigger type matches none of the named cases in
 * toEveryThingEvent, which makes it the fallback shape for device reports.
 */
package com.huawei.smarthome.service.event.bean;

import java.io.Serializable;

/**
 * What a device reported; data is the JSON of its service data.
 */
public class SensorEventEntity implements Serializable {
    private String deviceId;
    private String deviceName;
    private String deviceType;
    /**
     * eventType is a free string; no set of values is enforced here.
     */
    private String eventType;
    /**
     * The service data stays raw JSON text; this bean does not parse it.
     */
    private String data;
    private long startTime;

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

    public String getEventType() {
        return eventType;
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }
}
