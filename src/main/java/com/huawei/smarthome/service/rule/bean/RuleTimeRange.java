/*
 * Holds a cycle timer's time window after parsing. toCondition builds it from the cloud's
 * timeRange, copying the times as strings and turning the day string into numbers.
 */
package com.huawei.smarthome.service.rule.bean;

import java.io.Serializable;
import java.util.List;

/**
 * When a timer condition may run; the days of the week are 1 to 7.
 */
public class RuleTimeRange implements Serializable {
    private String startTime;
    private String endTime;
    /**
     * Built by days(): "1,3,5" gives [1, 3, 5]; a missing string, or one that is not digits
     * separated by commas (such as "1, 3"), gives null.
     */
    private List<Integer> daysOfWeek;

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

    public List<Integer> getDaysOfWeek() {
        return daysOfWeek;
    }

    public void setDaysOfWeek(List<Integer> daysOfWeek) {
        this.daysOfWeek = daysOfWeek;
    }
}
