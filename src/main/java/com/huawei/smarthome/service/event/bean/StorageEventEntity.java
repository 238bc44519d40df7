/*
 * Bean for the eventObject of an event with trigger type "storage", chosen in toEveryThingEvent.
 */
package com.huawei.smarthome.service.event.bean;

import java.io.Serializable;

/**
 * The used share of the home's video storage, in percent, and its consumed level.
 */
public class StorageEventEntity implements Serializable {
    private String eventType;
    /**
     * usedPercent is kept as a string while storageStatus is an int, and neither is range-checked
     * here.
     */
    private String usedPercent;
    private int storageStatus;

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
