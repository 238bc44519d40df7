/*
 * Bean for a repeating-timer condition in a rule. It holds a condition type string, the time range
 * in which the rule applies and the repeat setting as an unparsed string, and getType satisfies
 * RuleConditionable.
 */
package com.huawei.iot.smarthome.api;

import com.huawei.smarthome.service.base.IUnconfusable;
import com.huawei.smarthome.service.rule.itf.RuleConditionable;

/**
 * 智能联动规则中循环定时的配置实体类
 *
 */
public class RuleCycleTimerCondition implements IUnconfusable, RuleConditionable, Cloneable {

    /**
     * 条件类型
     */
    private String type;

    /**
     * 规则生效的时间范围
     */
    private RuleTimeRange timeRange;

    /**
     * 循环定时的内容
     */
    private String regularityLen;

    @Override
    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public RuleTimeRange getTimeRange() {
        return timeRange;
    }

    public void setTimeRange(RuleTimeRange timeRange) {
        this.timeRange = timeRange;
    }

    public String getRegularityLen() {
        return regularityLen;
    }

    public void setRegularityLen(String regularityLen) {
        this.regularityLen = regularityLen;
    }

    /**
     * Protected, so only this package and subclasses can call it. The copy is shallow and shares
     * the RuleTimeRange instance; the catch path would return null.
     */
    @Override
    protected Object clone() {
        RuleCycleTimerCondition ruleCycleTimerCondition = null;
        try {
            ruleCycleTimerCondition = (RuleCycleTimerCondition) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return ruleCycleTimerCondition;
    }
}
