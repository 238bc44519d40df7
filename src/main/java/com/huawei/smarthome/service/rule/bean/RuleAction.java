/*
 * Typed form of a device command in a rule. It holds the same four values that RuleDeviceAction
 * keeps with a nested CMD, but side by side in one bean.
 */
package com.huawei.smarthome.service.rule.bean;

import com.alibaba.fastjson.JSONObject;
import com.huawei.smarthome.service.rule.itf.RuleActionable;

import java.io.Serializable;

/**
 * A device action of a rule: the command, as message type, to a service of the device.
 */
public class RuleAction implements Serializable, RuleActionable {
    private String deviceId;
    private String serviceId;
    private String messageType;
    /**
     * The parameters stay as an untyped JSONObject because their keys depend on the command. The
     * field is null when absent.
     */
    private JSONObject messageBody;

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getServiceId() {
        return serviceId;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    public String getMessageType() {
        return messageType;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    public JSONObject getMessageBody() {
        return messageBody;
    }

    public void setMessageBody(JSONObject messageBody) {
        this.messageBody = messageBody;
    }
}
