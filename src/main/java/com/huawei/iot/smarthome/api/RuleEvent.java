/*
 * Event subtype describing a rule event: name, numeric type, duration, timer, action results,
 * conditions, notification results and time zone. The EventModel constructor copies only four base
 * fields (event id, home id, trigger type and start time). Every rule-specific field keeps its
 * default until a setter fills it. toString produces a readable summary for logs.
 */
package com.huawei.iot.smarthome.api;

import com.huawei.smarthome.service.base.IUnconfusable;
import com.huawei.smarthome.service.base.db.bean.EventModel;

import java.util.List;

/**
 * 智能联动规则事件
 *
 */
public class RuleEvent extends Event implements IUnconfusable {
    private String name; // 规则事件名称

    private long type; // 规则事件类型

    private long duration; // 规则事件时长

    private RuleEventTimer timer; // 规则事件定时器

    private List<RuleEventAction> actions; // 规则事件执行结果列表

    private List<RuleEventCondition> conditions; // 规则事件生效条件列表

    /**
     * A single object that holds separate SMS and email result lists.
     */
    private RuleEventNotification notifications; // 规则事件通知结果

    private String timezoneID; // 时区

    public RuleEvent() {
        super();
    }

    /**
     * eventModel is dereferenced right away, so passing null throws NullPointerException. The
     * superclass no-argument constructor runs implicitly before the copies.
     */
    public RuleEvent(EventModel eventModel) {
        setEventId(eventModel.getEventId());
        setHomeId(eventModel.getHomeId());
        setTriggerType(eventModel.getTriggerType());
        setStartTime(eventModel.getStartTime());
    }

    public String getTimezoneID() {
        return timezoneID;
    }

    public void setTimezoneID(String timezoneID) {
        this.timezoneID = timezoneID;
    }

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

    public RuleEventTimer getTimer() {
        return timer;
    }

    public void setTimer(RuleEventTimer timer) {
        this.timer = timer;
    }

    public List<RuleEventAction> getActions() {
        return actions;
    }

    public void setActions(List<RuleEventAction> actions) {
        this.actions = actions;
    }

    public List<RuleEventCondition> getConditions() {
        return conditions;
    }

    public void setConditions(List<RuleEventCondition> conditions) {
        this.conditions = conditions;
    }

    public RuleEventNotification getNotifications() {
        return notifications;
    }

    public void setNotifications(RuleEventNotification notifications) {
        this.notifications = notifications;
    }

    /**
     * Leaves out duration and timezoneID. Nested objects print through their own toString, and
     * null fields print as "null".
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("RuleEventEntity{");
        sb.append("name='").append(name).append('\'');
        sb.append(", type=").append(type);
        sb.append(", timer=").append(timer);
        sb.append(", actions=").append(actions);
        sb.append(", conditions=").append(conditions);
        sb.append(", notifications=").append(notifications);
        sb.append('}');
        return sb.toString();
    }
}
