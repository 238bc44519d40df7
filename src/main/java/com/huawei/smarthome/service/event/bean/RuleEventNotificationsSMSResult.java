/*
 * Bean pairing one phone number with the result of the SMS sent to it, one element of
 * RuleEventNotifications.smsResult.
 */
package com.huawei.smarthome.service.event.bean;

import java.io.Serializable;

/**
 * The result of an SMS a rule run sent.
 */
public class RuleEventNotificationsSMSResult implements Serializable {
    private String phone;
    private String result;

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }
}
