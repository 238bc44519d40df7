/*
 * Serializable pair of notification result lists for a rule event, one for SMS and one for email.
 * Both lists are set together by the only constructor and can be replaced through the setters.
 */
package com.huawei.iot.smarthome.api;

import com.huawei.smarthome.service.base.IUnconfusable;

import java.io.Serializable;
import java.util.List;

/**
 * 智能联动规则事件通知实体类
 *
 */

public class RuleEventNotification implements Serializable, IUnconfusable {
    private List<EventNotificationSms> smsResult; // 短信通知结果列表

    private List<EventNotificationEmail> emailResult; // 邮件通知结果列表


    /**
     * Stores the given lists as they are, nulls included; there is no no-argument constructor.
     */
    public RuleEventNotification(List<EventNotificationSms> smsResult, List<EventNotificationEmail> emailResult) {
        this.smsResult = smsResult;
        this.emailResult = emailResult;
    }



    public List<EventNotificationSms> getSmsResult() {
        return smsResult;
    }

    public void setSmsResult(List<EventNotificationSms> smsResult) {
        this.smsResult = smsResult;
    }

    public List<EventNotificationEmail> getEmailResult() {
        return emailResult;
    }

    public void setEmailResult(List<EventNotificationEmail> emailResult) {
        this.emailResult = emailResult;
    }

    /**
     * Each list prints through its own toString inside single quotes, so a null list appears as
     * 'null'.
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("RuleEventNotifications{");
        sb.append("smsResult='").append(smsResult).append('\'');
        sb.append(", emailResult='").append(emailResult).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
