/*
 * Cloud-side cycle-timer condition, read and written by fastjson. The interval is an int, so an
 * absent key reads as 0, and the range uses RuleTimeRangeInteractiveNA.
 */
package com.huawei.smarthome.service.rule.bean;

import java.io.Serializable;

/**
 * The cloud's CYCLE_TIMER condition, every interval minutes within the time range.
 */
public class RuleCycleTimerConditionInteractiveNA implements Serializable {
    private String type;
    private int interval;
    private RuleTimeRangeInteractiveNA timeRange;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getInterval() {
        return interval;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    public RuleTimeRangeInteractiveNA getTimeRange() {
        return timeRange;
    }

    public void setTimeRange(RuleTimeRangeInteractiveNA timeRange) {
        this.timeRange = timeRange;
    }
}
