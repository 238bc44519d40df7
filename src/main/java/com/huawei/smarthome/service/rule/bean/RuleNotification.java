package com.huawei.smarthome.service.rule.bean;

import java.io.Serializable;

/**
 * Who a rule notifies, and how: by SMS to the phone, by email, or by push when push is Y.
 */
public class RuleNotification implements Serializable {
    private String accountId;
    /**
     * Channels default to "" rather than null, so an unset channel reads as empty. accountId alone
     * stays null.
     */
    private String phone = "";
    private String email = "";
    /**
     * Push is sent only when this is "Y". Any other value, including "", means no push.
     */
    private String push = "";
    private String title = "";

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPush() {
        return push;
    }

    public void setPush(String push) {
        this.push = push;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
