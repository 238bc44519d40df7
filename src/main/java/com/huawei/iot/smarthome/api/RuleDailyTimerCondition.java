/*
 * Holds a daily timer condition as a RuleConditionable, with a type tag, a time of day as HH:mm
 * text and a list of weekday numbers. Nothing here parses the time or checks the days.
 */
package com.huawei.iot.smarthome.api;

import com.huawei.smarthome.service.base.IUnconfusable;
import com.huawei.smarthome.service.rule.itf.RuleConditionable;

import java.io.Serializable;
import java.util.List;

/**
 * A rule condition met at a time (HH:mm) of the chosen days of the week.
 */
public class RuleDailyTimerCondition implements IUnconfusable, Serializable, RuleConditionable {
    private String type;
    private String time;
    /**
     * The example sends 1 to 5 here, with type DAILY_TIMER and time 19:00.
     */
    private List<Integer> daysOfWeek;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public List<Integer> getDaysOfWeek() {
        return daysOfWeek;
    }

    public void setDaysOfWeek(List<Integer> daysOfWeek) {
        this.daysOfWeek = daysOfWeek;
    }
}
