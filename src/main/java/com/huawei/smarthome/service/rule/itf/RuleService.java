package com.huawei.smarthome.service.rule.itf;

import android.content.Context;

import com.huawei.smarthome.service.base.frame.asyncoperate.TaskInfoEntity;
import com.huawei.smarthome.service.rule.bean.Rule;
import com.huawei.smarthome.service.rule.bean.RuleInteractiveNA;

import java.util.List;

/**
 * The rule service ("Rule"): the automation rules of the current home, with their copy in the
 * local store.
 */
public interface RuleService {
    /**
     * Registers the "ruleChanged" push handler. Pushes of that type before this are logged and
     * dropped.
     */
    void init(Context context);

    /**
     * The task gives the created Rule.
     */
    TaskInfoEntity createRule(RuleInteractiveNA rule);

    /**
     * The task gives the changed Rule.
     */
    TaskInfoEntity updateRule(RuleInteractiveNA rule);

    /**
     * The task gives the List of Rule of the home.
     */
    TaskInfoEntity queryRule();

    /**
     * The task gives the Rule.
     */
    TaskInfoEntity queryRuleById(int ruleId);

    /**
     * The status tasks give the RuleActiveBodyEntity.
     */
    TaskInfoEntity activeRule(int ruleId);

    /**
     * Gives the same result as activeRule.
     */
    TaskInfoEntity inactiveRule(int ruleId);

    TaskInfoEntity batchActiveRule(List<Integer> ruleIds);

    TaskInfoEntity batchInactiveRule(List<Integer> ruleIds);

    /**
     * Runs the rule's actions now; the task gives the List of RuleResponseEntity.
     */
    TaskInfoEntity runRule(int ruleId);

    /**
     * The task gives the id of the deleted rule.
     */
    TaskInfoEntity deleteRule(int ruleId);

    /**
     * Reads only the local store of the current home, in ruleId order, with no request.
     */
    List<Rule> queryRulesFromDB();

    /**
     * The rule of the local store, or an empty Rule.
     */
    Rule queryRuleByIdFromBD(int ruleId);
}
