package com.huawei.smarthome.service.rule.bean;

import java.io.Serializable;

/**
 * A rule change another user made, pushed by the cloud: 1 created, 2 deleted, 3 changed.
 */
public class RuleMqttBodyMultiUser implements Serializable {
    /**
     * 1 created, 2 deleted, 3 changed. This differs from EventProvisioningUpdate, where 3 means
     * deleted.
     */
    private int notifyType;
    /**
     * 0 when the push omits it.
     */
    private int sceneId;

    public int getNotifyType() {
        return notifyType;
    }

    public void setNotifyType(int notifyType) {
        this.notifyType = notifyType;
    }

    public int getSceneId() {
        return sceneId;
    }

    public void setSceneId(int sceneId) {
        this.sceneId = sceneId;
    }
}
