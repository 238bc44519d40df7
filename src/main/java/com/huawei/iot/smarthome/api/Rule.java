/*
 * Serializable data holder for one smart-linkage rule. It carries identity, display fields,
 * status, time zone and time range, keeps conditions and actions as raw fastjson JSONObject lists,
 * and stores notification settings, trigger sources and a condition grouping expression as typed
 * beans. It meets Sortable through a sort number and a unique key that getSortUniqueKey rebuilds
 * from id on every call. clone gives a shallow copy, so the copy shares every list and nested
 * object with the original.
 */
package com.huawei.iot.smarthome.api;

import com.alibaba.fastjson.JSONObject;
import com.huawei.smarthome.service.base.IUnconfusable;
import com.huawei.smarthome.service.base.db.bean.RuleGroupExpress;
import com.huawei.smarthome.service.base.db.bean.RuleTriggerSource;
import com.huawei.smarthome.service.base.itf.Sortable;

import java.io.Serializable;
import java.util.List;

/**
 * 智能联动规则实体类
 *
 */
public class Rule implements IUnconfusable, Serializable, Cloneable, Sortable {
    private static final String TAG = "Rule";

    private static final String ID = "id";

    private static final String TYPE = "type";

    private static final String CONDITION_DEVICE_DATA = "DEVICE_DATA";

    private static final String CONDITION_CYCLE_TIMER = "CYCLE_TIMER";

    private static final String CONDITION_DAILY_TIMER = "DAILY_TIMER";

    private static final String ACTION_TYPE_DEVICE = "DEVICE_CMD";

    private static final String ACTION_TYPE_SMS = "SMS";

    private static final String ACTION_TYPE_EMAIL = "EMAIL";

    private static final String ACTION_TYPE_PUSH = "PUSH";

    /**
     * 智能联动规则ID
     */
    private int id;

    /**
     * 智能联动规则名称
     */
    private String name;

    /**
     * 智能联动规则描述
     */
    private String description;

    /**
     * 智能联动规则类型
     */
    private int type;

    /**
     * 智能联动规则状态
     */
    private String status;

    /**
     * 智能联动规则图标标识
     */
    private int imageIndex;

    private String matchNow;

    /**
     * 智能联动规则时区
     */
    private String timezoneID;

    /**
     * 智能联动规则生效时间范围
     */
    private RuleTimeRange timeRange;

    /**
     * 智能联动规则执行条件
     */
    private List<JSONObject> conditions;

    /**
     * 智能联动规则执行动作
     */
    private List<JSONObject> actions;

    /**
     * 智能联动规则执行通知设置
     */
    private List<RuleNotification> notifies;

    /**
     * 智能联动规则的触发设备集合
     */
    private List<RuleTriggerSource> triggerSources;

    /**
     * 智能联动规则条件组合表达式
     */
    private RuleGroupExpress groupExpress;

    /**
     * 排序序号
     */
    private int sortNumber;

    /**
     * 唯一识别id
     */
    private String sortUniqueKey;

    /**
     * The rule ID, which is also the source of the sort key.
     */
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

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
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

    public RuleTimeRange getTimeRange() {
        return timeRange;
    }

    public void setTimeRange(RuleTimeRange timeRange) {
        this.timeRange = timeRange;
    }

    /**
     * Conditions stay as untyped JSON objects, and the stored list itself is returned, so edits
     * made through it change this rule.
     */
    public List<JSONObject> getConditions() {
        return conditions;
    }

    public void setConditions(List<JSONObject> conditions) {
        this.conditions = conditions;
    }

    public List<JSONObject> getActions() {
        return actions;
    }

    public void setActions(List<JSONObject> actions) {
        this.actions = actions;
    }

    public List<RuleNotification> getNotifies() {
        return notifies;
    }

    public void setNotifies(List<RuleNotification> notifies) {
        this.notifies = notifies;
    }

    /**
     * Object.clone copies field references only, so lists and nested beans are shared with the
     * original. Because the class is Cloneable, the catch branch is not reached; if it were, the
     * method would return null.
     */
    @Override
    public Object clone() {
        Rule rule = null;
        try {
            rule = (Rule) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return rule;
    }

    /**
     * Derived from id on each call and written back to the field, so the key always matches the
     * current id. For example, id 42 gives "42", and an unset id gives "0".
     */
    public String getSortUniqueKey() {
        sortUniqueKey = id + "";
        return sortUniqueKey;
    }

    /**
     * Ordering value for Sortable; it is supplied by callers and defaults to 0.
     */
    public int getSortNumber() {
        return sortNumber;
    }

    public void setSortNumber(int sortNumber) {
        this.sortNumber = sortNumber;
    }

    public RuleGroupExpress getGroupExpress() {
        return groupExpress;
    }

    public void setGroupExpress(RuleGroupExpress groupExpress) {
        this.groupExpress = groupExpress;
    }

    public List<RuleTriggerSource> getTriggerSources() {
        return triggerSources;
    }

    public void setTriggerSources(List<RuleTriggerSource> triggerSources) {
        this.triggerSources = triggerSources;
    }
}
