/*
 * Holds the fields of the cloud's PUSH action, which names only the account to push to.
 */
package com.huawei.smarthome.service.rule.bean;

import java.io.Serializable;

/**
 * The cloud's PUSH action.
 */
public class RulePushAction implements Serializable {
    private String type;
    /**
     * toRule marks push as "Y" on this account's notification; a PUSH action carries no other
     * data.
     */
    private String accountId;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }
}
