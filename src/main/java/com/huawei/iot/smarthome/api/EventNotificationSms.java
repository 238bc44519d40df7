/*
 * Pairs a phone number with the result of sending to it, both as text. The two-argument
 * constructor sets both at once, while the no-argument one leaves them null for the setters.
 */
package com.huawei.iot.smarthome.api;

import com.huawei.smarthome.service.base.IUnconfusable;

import java.io.Serializable;

/**
 * The result of an SMS a rule run sent.
 */
public class EventNotificationSms implements Serializable, IUnconfusable {
    private String phone;
    private String result;

    public EventNotificationSms() {
    }

    public EventNotificationSms(String phone, String result) {
        this.phone = phone;
        this.result = result;
    }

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
