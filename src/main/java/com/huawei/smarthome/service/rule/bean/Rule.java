/*
 * Carries one rule of the home, with its actions and conditions held twice: as the raw JSON
 * objects of the API, and as typed beans behind RuleActionable and RuleConditionable. Nothing here
 * keeps the two forms in step, since each setter replaces only its own list. Sortable is served
 * through sortNumber, with the id as the unique key.
 */
package com.huawei.smarthome.service.rule.bean;

import com.alibaba.fastjson.JSONObject;
import com.huawei.smarthome.service.base.itf.Sortable;
import com.huawei.smarthome.service.rule.itf.RuleActionable;
import com.huawei.smarthome.service.rule.itf.RuleConditionable;

import java.io.Serializable;
import java.util.List;

/**
 * A rule of the home: its actions and conditions as JSON in the API's shapes, and as typed beans, with its notifications.
 */
public class Rule implements Serializable, Sortable {
    /**
     * The id is also the sort key, so two rules with the same id share one key.
     */
    private int id;
    private String name;
    private String description;
    private String status;
    private int imageIndex;
    private String matchNow;
    private String timezoneID;
    /**
     * An int, unlike the string type field that each condition and action bean carries.
     */
    private int type;
    /**
     * Each JSONObject is one action in the API's shape, with its own type key such as the
     * DEVICE_CMD read by RuleDeviceAction.
     */
    private List<JSONObject> actions;
    private List<JSONObject> conditions;
    /**
     * Typed forms, such as RuleAction for device commands, and RuleCycleTimerCondition or
     * RuleDailyTimerCondition for conditions.
     */
    private List<RuleActionable> typedActions;
    private List<RuleConditionable> typedConditions;
    private List<RuleNotification> notifies;
    /**
     * The position in the ordering, which Sortable uses together with getSortUniqueKey.
     */
    private int sortNumber;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getImageIndex() {
        return imageIndex;
    }

    public void setImageIndex(int imageIndex) {
        this.imageIndex = imageIndex;
    }

    public String getMatchNow() {
        return matchNow;
    }

    public void setMatchNow(String matchNow) {
        this.matchNow = matchNow;
    }

    public String getTimezoneID() {
        return timezoneID;
    }

    public void setTimezoneID(String timezoneID) {
        this.timezoneID = timezoneID;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public List<JSONObject> getActions() {
        return actions;
    }

    public void setActions(List<JSONObject> actions) {
        this.actions = actions;
    }

    public List<JSONObject> getConditions() {
        return conditions;
    }

    public void setConditions(List<JSONObject> conditions) {
        this.conditions = conditions;
    }

    public List<RuleActionable> getTypedActions() {
        return typedActions;
    }

    public void setTypedActions(List<RuleActionable> typedActions) {
        this.typedActions = typedActions;
    }

    public List<RuleConditionable> getTypedConditions() {
        return typedConditions;
    }

    public void setTypedConditions(List<RuleConditionable> typedConditions) {
        this.typedConditions = typedConditions;
    }

    public List<RuleNotification> getNotifies() {
        return notifies;
    }

    public void setNotifies(List<RuleNotification> notifies) {
        this.notifies = notifies;
    }

    public int getSortNumber() {
        return sortNumber;
    }

    public void setSortNumber(int sortNumber) {
        this.sortNumber = sortNumber;
    }

    @Override
    public String getSortUniqueKey() {
        // Concatenating with "" turns the int into text, so id 42 gives "42".
        return "" + id;
    }
}
