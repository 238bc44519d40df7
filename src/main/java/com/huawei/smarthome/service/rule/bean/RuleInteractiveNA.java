/*
 * Carries a rule in the shape the cloud takes it. createRule and updateRule send it as the "rule"
 * field of the request body. The rules the cloud sends back, with the same keys, are kept as JSON
 * in the local store and turned into Rule by toRule.
 */
package com.huawei.smarthome.service.rule.bean;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;
import java.util.List;

/**
 * A rule as the cloud takes it: its actions (DEVICE_CMD, SMS, EMAIL, PUSH) and conditions in the cloud's shapes.
 */
public class RuleInteractiveNA implements Serializable {
    /**
     * The key of the local row: store reads it with getIntValue("id"), so a missing id gives 0.
     */
    private int id;
    private String name;
    private String description;
    /**
     * setStatus writes "ACTIVE" or "INACTIVE" here in the stored JSON.
     */
    private String status;
    private int imageIndex;
    private String matchNow;
    private String timezoneID;
    /**
     * Its daysOfWeek is a comma-separated string such as "1,3,5".
     */
    private RuleTimeRangeInteractiveNA timeRange;
    /**
     * Each object has a "type": DEVICE_CMD objects carry "cmd" and "deviceId", while SMS, EMAIL
     * and PUSH objects carry "accountId", plus "msisdn" for SMS and "email" for EMAIL.
     */
    private List<JSONObject> actions;
    /**
     * DEVICE_DATA objects carry deviceInfo with deviceId and a "serviceId/property" path,
     * DAILY_TIMER objects carry time and daysOfWeek, and CYCLE_TIMER objects carry interval and an
     * optional timeRange; toRule drops any other type.
     */
    private List<JSONObject> conditions;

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

    public RuleTimeRangeInteractiveNA getTimeRange() {
        return timeRange;
    }

    public void setTimeRange(RuleTimeRangeInteractiveNA timeRange) {
        this.timeRange = timeRange;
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
}
