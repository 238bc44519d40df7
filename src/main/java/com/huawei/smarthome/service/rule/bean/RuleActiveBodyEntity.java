package com.huawei.smarthome.service.rule.bean;

import java.io.Serializable;
import java.util.List;

/**
 * The rules whose status a request changed, and their new status.
 */
public class RuleActiveBodyEntity implements Serializable {
    /**
     * Values of Rule.getId. An empty list names no rule.
     */
    private List<Integer> ruleIds;
    /**
     * The same string form as Rule.getStatus.
     */
    private String status;

    public List<Integer> getRuleIds() {
        return ruleIds;
    }

    public void setRuleIds(List<Integer> ruleIds) {
        this.ruleIds = ruleIds;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
