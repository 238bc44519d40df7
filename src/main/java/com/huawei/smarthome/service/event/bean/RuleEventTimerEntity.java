/*
 * Bean for the timer of a rule run and the target type of RuleEventEntity.timer; every field keeps
 * the text received.
 */
package com.huawei.smarthome.service.event.bean;

import java.io.Serializable;

/**
 * The timer of a rule run.
 */
public class RuleEventTimerEntity implements Serializable {
    /**
     * startTime and endTime are strings here, unlike the long start times of the event beans.
     */
    private String startTime;
    private String endTime;
    private String type;
    private String time;
    /**
     * weekDays and regularityLen are strings too, so any list or count they encode is left for the
     * reader to split or parse.
     */
    private String weekDays;
    private String regularityLen;

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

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

    public String getWeekDays() {
        return weekDays;
    }

    public void setWeekDays(String weekDays) {
        this.weekDays = weekDays;
    }

    public String getRegularityLen() {
        return regularityLen;
    }

    public void setRegularityLen(String regularityLen) {
        this.regularityLen = regularityLen;
    }
}
