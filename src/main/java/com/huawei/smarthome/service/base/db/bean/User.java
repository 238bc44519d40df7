/*
 * Holds only the account string of a session, with a plain getter and setter.
 */
package com.huawei.smarthome.service.base.db.bean;

import java.io.Serializable;

/**
 * The account of a session.
 */
public class User implements Serializable {
    private String account;

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }
}
