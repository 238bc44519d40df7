/*
 * Holds the fields of the cloud's SMS action, which names the account and the number to message.
 */
package com.huawei.smarthome.service.rule.bean;

import java.io.Serializable;

/**
 * The cloud's SMS action.
 */
public class RuleSMSAction implements Serializable {
    private String type;
    private String accountId;
    /**
     * toRule copies it into the phone of the account's notification; several SMS actions of one
     * account leave only the last number.
     */
    private String msisdn;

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

    public String getMsisdn() {
        return msisdn;
    }

    public void setMsisdn(String msisdn) {
        this.msisdn = msisdn;
    }
}
