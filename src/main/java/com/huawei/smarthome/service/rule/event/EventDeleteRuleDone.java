package com.huawei.smarthome.service.rule.event;

/**
 * EventBus event of a rule this app has deleted.
 */
public class EventDeleteRuleDone {
    /**
     * Posted only after both the cloud delete and the removal of the local row.
     */
    private final int mRuleId;

    public EventDeleteRuleDone(int ruleId) {
        mRuleId = ruleId;
    }

    public int getRuleId() {
        return mRuleId;
    }
}
