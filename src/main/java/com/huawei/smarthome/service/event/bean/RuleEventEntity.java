/*
 * Bean for a rule run's eventObject, chosen by toEveryThingEvent when config 0 is not "true" and
 * always by queryRuleEventByHomeId. fastjson fills the nested fields from their setter types:
 * timer into RuleEventTimerEntity, actions and conditions into lists of RuleActionEvent and
 * RuleConditionEvent, and notifications into RuleEventNotifications.
 */
package com.huawei.smarthome.service.event.bean;

import java.io.Serializable;
import java.util.List;

/**
 * What a rule run did, in the older shape of rule events.
 */
public class RuleEventEntity implements Serializable {
    private String name;
    /**
     * type is a long here, while RegularEventEntity keeps its type as a string, so the two shapes
     * are not interchangeable.
     */
    private long type;
    private long duration;
    /**
     * timezoneID is kept as text; no time zone conversion happens in this bean.
     */
    private String timezoneID;
    private RuleEventTimerEntity timer;
    private List<RuleActionEvent> actions;
    private List<RuleConditionEvent> conditions;
    private RuleEventNotifications notifications;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getType() {
        return type;
    }

    public void setType(long type) {
        this.type = type;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getTimezoneID() {
        return timezoneID;
    }

    public void setTimezoneID(String timezoneID) {
        this.timezoneID = timezoneID;
    }

    public RuleEventTimerEntity getTimer() {
        return timer;
    }

    public void setTimer(RuleEventTimerEntity timer) {
        this.timer = timer;
    }

    public List<RuleActionEvent> getActions() {
        return actions;
    }

    public void setActions(List<RuleActionEvent> actions) {
        this.actions = actions;
    }

    public List<RuleConditionEvent> getConditions() {
        return conditions;
    }

    public void setConditions(List<RuleConditionEvent> conditions) {
        this.conditions = conditions;
    }

    public RuleEventNotifications getNotifications() {
        return notifications;
    }

    public void setNotifications(RuleEventNotifications notifications) {
        this.notifications = notifications;
    }
}
