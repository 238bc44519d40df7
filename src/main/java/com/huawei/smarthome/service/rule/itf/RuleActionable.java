package com.huawei.smarthome.service.rule.itf;

/**
 * An action of a rule.
 */
public interface RuleActionable {
}
