/*
 * Records one rule run as an Event subclass. Actions and conditions are kept as untyped fastjson
 * JSONObject lists rather than RuleAction or condition classes, so their keys are read by whoever
 * uses them. The EventModel constructor fills only the base event fields.
 */
package com.huawei.iot.smarthome.api;

import com.alibaba.fastjson.JSONObject;
import com.huawei.smarthome.service.base.IUnconfusable;
import com.huawei.smarthome.service.base.db.bean.EventModel;

import java.util.List;

/**
 * A rule run: the rule's name, how its conditions combine, its type, the results of its actions and the reasons it ran.
 */
public class RegularEvent extends Event implements IUnconfusable {
    private String name;
    /**
     * Text describing how the conditions combine. No value is checked here.
     */
    private String logic;
    private String type;
    /**
     * Stored as given and returned without copying, like conditions.
     */
    private List<JSONObject> actions;
    private List<JSONObject> conditions;

    public RegularEvent() {
    }

    /**
     * Copies the base event fields of the model.
     */
    public RegularEvent(EventModel eventModel) {
        setEventId(eventModel.getEventId());
        setHomeId(eventModel.getHomeId());
        setTriggerType(eventModel.getTriggerType());
        setStartTime(eventModel.getStartTime());
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLogic() {
        return logic;
    }

    public void setLogic(String logic) {
        this.logic = logic;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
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
}
