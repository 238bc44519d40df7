package com.huawei.smarthome.service.base.db.bean;

/**
 * An event of one device; eventObject is the JSON of its content, eventType the list it comes from.
 */
public class DeviceEvent extends EventModel {
    private String deviceId;
    /**
     * Kept as raw JSON text; nothing here parses it.
     */
    private String eventObject;
    /**
     * Distinct from triggerType of EventModel.
     */
    private String eventType;

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getEventObject() {
        return eventObject;
    }

    public void setEventObject(String eventObject) {
        this.eventObject = eventObject;
    }

    public String getEventType() {
        return eventType;
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }
}
