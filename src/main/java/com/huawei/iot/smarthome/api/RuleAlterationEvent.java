/*
 * Records a change a user made to a rule, as an Event subclass. It names the kind of change, the
 * user, the scene id and name, and the operation's name and result. The EventModel constructor
 * fills only the base event fields, so these stay unset until their setters run.
 */
package com.huawei.iot.smarthome.api;

import com.huawei.smarthome.service.base.IUnconfusable;
import com.huawei.smarthome.service.base.db.bean.EventModel;

/**
 * A rule that a user created, changed or deleted.
 */
public class RuleAlterationEvent extends Event implements IUnconfusable {
    private String eventType;
    private String userName;
    /**
     * An int, unlike the text ids elsewhere, so it reads 0 when unset.
     */
    private int sceneId;
    private String sceneName;
    private String optName;
    private String optResult;

    public RuleAlterationEvent() {
    }

    /**
     * Copies the base event fields of the model.
     */
    public RuleAlterationEvent(EventModel eventModel) {
        setEventId(eventModel.getEventId());
        setHomeId(eventModel.getHomeId());
        setTriggerType(eventModel.getTriggerType());
        setStartTime(eventModel.getStartTime());
    }

    public String getEventType() {
        return eventType;
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public int getSceneId() {
        return sceneId;
    }

    public void setSceneId(int sceneId) {
        this.sceneId = sceneId;
    }

    public String getSceneName() {
        return sceneName;
    }

    public void setSceneName(String sceneName) {
        this.sceneName = sceneName;
    }

    public String getOptName() {
        return optName;
    }

    public void setOptName(String optName) {
        this.optName = optName;
    }

    public String getOptResult() {
        return optResult;
    }

    public void setOptResult(String optResult) {
        this.optResult = optResult;
    }
}
