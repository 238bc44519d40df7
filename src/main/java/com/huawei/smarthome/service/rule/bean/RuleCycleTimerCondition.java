/*
 * Typed cycle-timer condition. Unlike RuleCycleTimerConditionInteractiveNA, it keeps the interval
 * as text and the range as RuleTimeRange.
 */
package com.huawei.smarthome.service.rule.bean;

import com.huawei.smarthome.service.rule.itf.RuleConditionable;

import java.io.Serializable;

/**
 * A rule condition met every regularityLen minutes within the time range.
 */
public class RuleCycleTimerCondition implements Serializable, RuleConditionable {
    private String type;
    /**
     * Text such as "15", meaning every 15 minutes. Turning it into the cloud's int interval needs
     * a parse.
     */
    private String regularityLen;
    private RuleTimeRange timeRange;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getRegularityLen() {
        return regularityLen;
    }

    public void setRegularityLen(String regularityLen) {
        this.regularityLen = regularityLen;
    }

    public RuleTimeRange getTimeRange() {
        return timeRange;
    }

    public void setTimeRange(RuleTimeRange timeRange) {
        this.timeRange = timeRange;
    }
}
