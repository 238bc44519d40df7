/*
 * Holds the fields of the cloud's EMAIL action. RuleServiceImpl.toRule reads the same keys
 * straight from each action's JSON and puts the email on the notification of the action's account.
 */
package com.huawei.smarthome.service.rule.bean;

import java.io.Serializable;

/**
 * The cloud's EMAIL action.
 */
public class RuleEmailAction implements Serializable {
    private String type;
    private String email;
    /**
     * Groups the action with the other actions of the same account into one RuleNotification.
     */
    private String accountId;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }
}
