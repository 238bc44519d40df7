/*
 * Base of the event types in this package: DeviceEvent, DeviceUpgradeEvent, ManualRecordingEvent,
 * RegularEvent and RuleAlterationEvent inherit these fields and add their own. Because it is
 * Serializable, the subclasses' non-transient fields have to be serializable as well.
 */
package com.huawei.iot.smarthome.api;

import com.huawei.smarthome.service.base.IUnconfusable;

import java.io.Serializable;

/**
 * An event of the home's history: what triggered it (trigger type and id) and when it began (ms).
 */
public class Event implements Serializable, IUnconfusable {
    private String eventId;
    /**
     * Primitive, so it reads 0 when unset.
     */
    private int homeId;
    private String triggerType;
    /**
     * None of the subclasses' EventModel constructors copy this, so it stays null unless
     * setTriggerId is called.
     */
    private String triggerId;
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
