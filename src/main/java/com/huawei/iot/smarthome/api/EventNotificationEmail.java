/*
 * Pairs an email address with the result of sending to it, both as text. The two-argument
 * constructor sets both at once, while the no-argument one leaves them null for the setters.
 */
package com.huawei.iot.smarthome.api;

import com.huawei.smarthome.service.base.IUnconfusable;

import java.io.Serializable;

/**
 * The result of an email a rule run sent.
 */
public class EventNotificationEmail implements Serializable, IUnconfusable {
    private String email;
    private String result;

    public EventNotificationEmail() {
    }

    public EventNotificationEmail(String email, String result) {
        this.email = email;
        this.result = result;
    }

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
