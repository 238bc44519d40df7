/*
 * Records a camera recording a user started, as an Event subclass. It holds the device's id, name
 * and type, the recording's own start time and a RecordReslut describing the video. The EventModel
 * constructor fills only the base event fields, so data stays null until setData is called.
 */
package com.huawei.iot.smarthome.api;

import com.huawei.smarthome.service.base.IUnconfusable;
import com.huawei.smarthome.service.base.db.bean.EventModel;

/**
 * A recording a user started on a camera, with its video.
 */
public class ManualRecordingEvent extends Event implements IUnconfusable {
    private String deviceId;
    private String deviceName;
    private String deviceType;
    private long recordingStartTime;
    /**
     * Video URLs read through this object come back signed, not as they were stored.
     */
    private RecordReslut data;

    public ManualRecordingEvent() {
    }

    /**
     * Copies the base event fields of the model.
     */
    public ManualRecordingEvent(EventModel eventModel) {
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

    public long getRecordingStartTime() {
        return recordingStartTime;
    }

    public void setRecordingStartTime(long recordingStartTime) {
        this.recordingStartTime = recordingStartTime;
    }

    public RecordReslut getData() {
        return data;
    }

    public void setData(RecordReslut data) {
        this.data = data;
    }
}
