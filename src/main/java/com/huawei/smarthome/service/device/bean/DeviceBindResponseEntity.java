package com.huawei.smarthome.service.device.bean;

import com.alibaba.fastjson.JSON;

import java.io.Serializable;

/**
 * The cloud's answer to a gateway bind by pin, and to an activation status query: the gateway's id, the verify code of the bind, and whether the gateway is activated.
 */
public class DeviceBindResponseEntity implements Serializable {
    private String deviceId;
    private String verifyCode;
    /**
     * False when the answer lacks the field; getDeviceActiveStatus then fetches nothing.
     */
    private boolean activated;

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getVerifyCode() {
        return verifyCode;
    }

    public void setVerifyCode(String verifyCode) {
        this.verifyCode = verifyCode;
    }

    public boolean isActivated() {
        return activated;
    }

    public void setActivated(boolean activated) {
        this.activated = activated;
    }

    @Override
    public String toString() {
        // Serialized by fastjson through the getters, so all three fields appear.
        return JSON.toJSONString(this);
    }
}
