/*
 * Event subtype for a storage report. It adds an event type string, a used-percent value kept as
 * text and an integer card status. The EventModel constructor copies the event id, home id,
 * trigger type and start time, and leaves these three fields unset.
 */
package com.huawei.iot.smarthome.api;

import com.huawei.smarthome.service.base.IUnconfusable;
import com.huawei.smarthome.service.base.db.bean.EventModel;

import java.io.Serializable;

/**
 * 存储事件
 *
 */
public class StorageEvent extends Event implements Serializable, IUnconfusable {
    private String eventType;

    private String usedPercent;

    /**
     * Plain int with no range check; it defaults to 0 when no setter has run.
     */
    private int storageStatus; // 存储卡状态

    public StorageEvent() {

    }

    /**
     * eventModel is dereferenced immediately, so a null argument throws NullPointerException.
     */
    public StorageEvent(EventModel eventModel) {
        setEventId(eventModel.getEventId());
        setHomeId(eventModel.getHomeId());
        setTriggerType(eventModel.getTriggerType());
        setStartTime(eventModel.getStartTime());
    }

    public String getEventType() {
        return eventType;
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    public String getUsedPercent() {
        return usedPercent;
    }

    public void setUsedPercent(String usedPercent) {
        this.usedPercent = usedPercent;
    }

    public int getStorageStatus() {
        return storageStatus;
    }

    public void setStorageStatus(int storageStatus) {
        this.storageStatus = storageStatus;
    }
}
