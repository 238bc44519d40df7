package com.huawei.smarthome.service.base.db.bean;

/**
 * A recording event of the home; eventObject is the JSON of its content.
 */
public class RecordingEvent extends EventModel {
    /**
     * Raw JSON text, kept unparsed; readers parse it themselves.
     */
    private String eventObject;

    public String getEventObject() {
        return eventObject;
    }

    public void setEventObject(String eventObject) {
        this.eventObject = eventObject;
    }
}
