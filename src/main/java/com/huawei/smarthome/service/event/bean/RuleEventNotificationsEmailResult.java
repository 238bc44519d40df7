/*
 * Bean pairing one email address with the result of sending to it, one element of
 * RuleEventNotifications.emailResult.
 */
package com.huawei.smarthome.service.event.bean;

import java.io.Serializable;

/**
 * The result of an email a rule run sent.
 */
public class RuleEventNotificationsEmailResult implements Serializable {
    private String email;
    private String result;

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }
}
