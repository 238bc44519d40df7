/*
 * Records one action of a rule run as a bean that can be built empty and filled by setters, or
 * filled all at once by the full constructor. Its command data is a fastjson JSONObject, so the
 * payload keeps an open JSON shape rather than a fixed class.
 */
package com.huawei.iot.smarthome.api;

import com.alibaba.fastjson.JSONObject;
import com.huawei.smarthome.service.base.IUnconfusable;

import java.io.Serializable;

/**
 * An action of a rule run and its result, with the data of the command it sent.
 */
public class RuleEventAction implements Serializable, IUnconfusable {
    private String action;
    private String actionId;
    private String result;
    private String deviceType;
    private String deviceName;
    private String eventType;
    /**
     * A long, unlike the String times of RuleEventCondition and RuleEventTimer; this class
     * attaches no unit to it.
     */
    private long startTime;
    /**
     * Stored by reference in both the constructor and the setter, so later changes to the caller's
     * JSONObject show through here.
     */
    private JSONObject data;

    /**
     * Kept because declaring the full constructor removes Java's implicit no-argument one, which
     * bean-style creation needs.
     */
    public RuleEventAction() {
    }

    /**
     * Assigns all eight fields in declaration order; the first six parameters are all Strings, so
     * swapped arguments still compile and the order must be matched at each call.
     */
    public RuleEventAction(String action, String actionId, String result, String deviceType, String deviceName, String eventType, long startTime, JSONObject data) {
        this.action = action;
        this.actionId = actionId;
        this.result = result;
        this.deviceType = deviceType;
        this.deviceName = deviceName;
        this.eventType = eventType;
        this.startTime = startTime;
        this.data = data;
    }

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

    public JSONObject getData() {
        return data;
    }

    public void setData(JSONObject data) {
        this.data = data;
    }
}
