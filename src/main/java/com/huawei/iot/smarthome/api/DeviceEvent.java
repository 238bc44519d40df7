/*
 * Holds one device report as an Event subclass. It adds the reporting device's id, name and type,
 * the kind of report, and its data as a fastjson JSONObject. It is built either empty, to be
 * filled through setters, or from an EventModel, which supplies only the base event fields.
 */
package com.huawei.iot.smarthome.api;

import com.alibaba.fastjson.JSONObject;
import com.huawei.smarthome.service.base.IUnconfusable;
import com.huawei.smarthome.service.base.db.bean.EventModel;

/**
 * What a device reported: the kind of report and its data.
 */
public class DeviceEvent extends Event implements IUnconfusable {
    private String deviceId;
    private String deviceName;
    private String deviceType;
    private String eventType;
    private JSONObject data;
    /**
     * Kept apart from the inherited startTime. As a long it reads 0 when never set.
     */
    private long deviceStartTime;

    public DeviceEvent() {
    }

    /**
     * Copies the base event fields of the model.
     */
    public DeviceEvent(EventModel eventModel) {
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

    public String getEventType() {
        return eventType;
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    public JSONObject getData() {
        return data;
    }

    public void setData(JSONObject data) {
        this.data = data;
    }

    public long getDeviceStartTime() {
        return deviceStartTime;
    }

    public void setDeviceStartTime(long deviceStartTime) {
        this.deviceStartTime = deviceStartTime;
    }
}
