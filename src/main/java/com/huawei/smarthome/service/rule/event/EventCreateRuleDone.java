package com.huawei.smarthome.service.rule.event;

import com.huawei.smarthome.service.rule.bean.Rule;

/**
 * EventBus event of a rule this app has created.
 */
public class EventCreateRuleDone {
    /**
     * The Rule converted from the cloud's reply, already written to the local store.
     */
    private final Rule mRule;

    public EventCreateRuleDone(Rule rule) {
        mRule = rule;
    }

    public Rule getRule() {
        return mRule;
    }
}
