package com.huawei.smarthome.service.rule.itf;

/**
 * A condition of a rule: DEVICE_DATA, DAILY_TIMER or CYCLE_TIMER.
 */
public interface RuleConditionable {
    /**
     * The cloud's type string; the timer conditions copy it unchanged.
     */
    String getType();
}
