package com.huawei.smarthome.service.event.bean;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;
import java.util.List;

/**
 * What a rule run did: the rule's name, how its conditions combine, its type, the results of its actions and the reasons it ran.
 */
public class RegularEventEntity implements Serializable {
    /**
     * fastjson fills this from eventObject through the getters and setters, so renaming a property
     * changes the JSON key it reads.
     */
    private String name;
    private String logic;
    private String type;
    /**
     * Each action result stays a raw JSON object, so its keys are whatever the cloud sent and no
     * bean checks them.
     */
    private List<JSONObject> actionResults;
    private List<JSONObject> reasons;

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

    public List<JSONObject> getActionResults() {
        return actionResults;
    }

    public void setActionResults(List<JSONObject> actionResults) {
        this.actionResults = actionResults;
    }

    public List<JSONObject> getReasons() {
        return reasons;
    }

    public void setReasons(List<JSONObject> reasons) {
        this.reasons = reasons;
    }
}
