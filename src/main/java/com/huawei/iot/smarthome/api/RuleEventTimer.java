/*
 * Stores the timer of a rule run as six Strings, filled either by setters after the empty
 * constructor or all at once by the full one; nothing is parsed or checked.
 */
package com.huawei.iot.smarthome.api;

import com.huawei.smarthome.service.base.IUnconfusable;

import java.io.Serializable;

/**
 * The timer of a rule run.
 */
public class RuleEventTimer implements Serializable, IUnconfusable {
    private String startTime;
    private String endTime;
    private String type;
    private String time;
    /**
     * One String here, unlike the List of Integer days in RuleTimeRange, and this class fixes no
     * format for it.
     */
    private String weekDays;
    private String regularityLen;

    /**
     * Needed because the six-argument constructor removes the implicit empty one.
     */
    public RuleEventTimer() {
    }

    /**
     * The six String parameters follow field order, so swapped arguments compile silently.
     */
    public RuleEventTimer(String startTime, String endTime, String type, String time, String weekDays, String regularityLen) {
        this.startTime = startTime;
        this.endTime = endTime;
        this.type = type;
        this.time = time;
        this.weekDays = weekDays;
        this.regularityLen = regularityLen;
    }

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
