/*
 * Cloud-side daily-timer condition in which all three fields are strings. The days come as one
 * text value and need parsing to match the list in RuleDailyTimerCondition.
 */
package com.huawei.smarthome.service.rule.bean;

import java.io.Serializable;

/**
 * The cloud's DAILY_TIMER condition.
 */
public class RuleDailyTimerConditionInteractiveNA implements Serializable {
    private String type;
    private String time;
    private String daysOfWeek;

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

    public String getDaysOfWeek() {
        return daysOfWeek;
    }

    public void setDaysOfWeek(String daysOfWeek) {
        this.daysOfWeek = daysOfWeek;
    }
}
