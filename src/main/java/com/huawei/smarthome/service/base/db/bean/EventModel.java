package com.huawei.smarthome.service.base.db.bean;

import java.io.Serializable;

/**
 * An event of the home: what triggered it (triggerType, such as rule, manual recording, storage,
 * dmUpgrade or a device event) and the id of that trigger, and when it began (ms).
 */
public abstract class EventModel implements Serializable {
    private String eventId;
    /**
     * 0 when unset.
     */
    private int homeId;
    private String triggerType;
    private String triggerId;
    /**
     * long, since int milliseconds end at 2,147,483,647 ms, about 24.8 days.
     */
    private long startTime;

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public int getHomeId() {
        return homeId;
    }

    public void setHomeId(int homeId) {
        this.homeId = homeId;
    }

    public String getTriggerType() {
        return triggerType;
    }

    public void setTriggerType(String triggerType) {
        this.triggerType = triggerType;
    }

    public String getTriggerId() {
        return triggerId;
    }

    public void setTriggerId(String triggerId) {
        this.triggerId = triggerId;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }
}
