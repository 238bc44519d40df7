/*
 * Holds a rule's time window as the cloud sends it, with the days kept as one string.
 */
package com.huawei.smarthome.service.rule.bean;

import java.io.Serializable;

/**
 * When a rule may run; the days of the week are comma-separated, 1 to 7.
 */
public class RuleTimeRangeInteractiveNA implements Serializable {
    /**
     * Copied as given, with no format check here.
     */
    private String startTime;
    private String endTime;
    /**
     * Comma-separated numbers such as "1,3,5"; RuleServiceImpl parses the cycle timer's equivalent
     * with days().
     */
    private String daysOfWeek;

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

    public String getDaysOfWeek() {
        return daysOfWeek;
    }

    public void setDaysOfWeek(String daysOfWeek) {
        this.daysOfWeek = daysOfWeek;
    }
}
