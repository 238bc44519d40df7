package com.huawei.smarthome.service.base.db.bean;

/**
 * An event of the home's history, with its content parsed into the entity of its trigger type (eventModel) and as JSON (eventObject).
 */
public class EveryThingEvent extends EventModel {
    /**
     * Typed as Object because its class follows triggerType; check the type before casting.
     */
    private Object eventModel;
    /**
     * The same content as JSON text.
     */
    private String eventObject;

    public Object getEventModel() {
        return eventModel;
    }

    public void setEventModel(Object eventModel) {
        this.eventModel = eventModel;
    }

    public String getEventObject() {
        return eventObject;
    }

    public void setEventObject(String eventObject) {
        this.eventObject = eventObject;
    }
}
