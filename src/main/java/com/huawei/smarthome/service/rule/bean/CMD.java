package com.huawei.smarthome.service.rule.bean;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;

/**
 * A command of a rule: the service, the command name as message type, and its parameters.
 */
public class CMD implements Serializable {
    private String serviceId;
    /**
     * Holds the command name.
     */
    private String messageType;
    /**
     * Kept as raw JSON, so any command's parameters fit without a bean per command. Null when the
     * JSON has none.
     */
    private JSONObject messageBody;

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
