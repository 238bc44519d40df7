/*
 * Holds, for one event type string, three on/off flags, one for each way of notifying, each with a
 * plain getter and setter.
 */
package com.huawei.smarthome.service.base.db.bean;

import java.io.Serializable;

/**
 * Which ways a kind of event notifies the user.
 */
public class NotificationSetting implements Serializable {
    private String eventType;
    /**
     * The flags are primitives that start false, so a new setting notifies by no channel until one
     * is set.
     */
    private boolean push;
    private boolean sms;
    private boolean email;

    public String getEventType() {
        return eventType;
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    public boolean isPush() {
        return push;
    }

    public void setPush(boolean push) {
        this.push = push;
    }

    public boolean isSms() {
        return sms;
    }

    public void setSms(boolean sms) {
        this.sms = sms;
    }

    public boolean isEmail() {
        return email;
    }

    public void setEmail(boolean email) {
        this.email = email;
    }
}
