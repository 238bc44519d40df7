/*
 * Bean holding the per-recipient results of a rule run's notifications, as two lists that fastjson
 * fills from JSON arrays.
 */
package com.huawei.smarthome.service.event.bean;

import java.io.Serializable;
import java.util.List;

/**
 * The notifications a rule run sent.
 */
public class RuleEventNotifications implements Serializable {
    /**
     * Either list stays null when its JSON key is absent, because the setter is then never called.
     */
    private List<RuleEventNotificationsSMSResult> smsResult;
    private List<RuleEventNotificationsEmailResult> emailResult;

    public List<RuleEventNotificationsSMSResult> getSmsResult() {
        return smsResult;
    }

    public void setSmsResult(List<RuleEventNotificationsSMSResult> smsResult) {
        this.smsResult = smsResult;
    }

    public List<RuleEventNotificationsEmailResult> getEmailResult() {
        return emailResult;
    }

    public void setEmailResult(List<RuleEventNotificationsEmailResult> emailResult) {
        this.emailResult = emailResult;
    }
}
