/*
 * Bean for one action inside a rule run, an element of RuleEventEntity.actions. fastjson fills it
 * from JSON, and toString renders it back with the command embedded as real JSON.
 */
package com.huawei.smarthome.service.event.bean;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;

/**
 * An action of a rule run and its result; data is the JSON of the command it sent.
 */
public class RuleActionEvent implements Serializable {
    private String action;
    private String actionId;
    private String result;
    private String deviceType;
    private String deviceName;
    private String eventType;
    private long startTime;
    /**
     * Raw JSON text of the command; toString is the only place it is parsed.
     */
    private String data;

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getActionId() {
        return actionId;
    }

    public void setActionId(String actionId) {
        this.actionId = actionId;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getEventType() {
        return eventType;
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    /**
     * The action as JSON, with its data as an object.
     */
    @Override
    public String toString() {
        // JSON.toJSON walks the getters into a JSONObject, so data first appears as a quoted
        // string, and the next line swaps it for the parsed value. Example: data {"on":1} comes
        // out as "data":{"on":1} instead of "data":"{\"on\":1}".
        JSONObject json = (JSONObject) JSON.toJSON(this);
        json.put("data", JSON.parse(data));
        return json.toJSONString();
    }
}
