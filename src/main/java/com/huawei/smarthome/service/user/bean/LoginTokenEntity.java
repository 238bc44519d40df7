package com.huawei.smarthome.service.user.bean;

import java.io.Serializable;

/**
 * The session the cloud opened at login: its access token and the account it belongs to.
 */
public class LoginTokenEntity implements Serializable {
    private String accessToken;
    private String account;
    /**
     * As the cloud gave it; 0 when the reply lacks it.
     */
    private long expiresIn;

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public long getExpiresIn() {
        return expiresIn;
    }

    public void setExpiresIn(long expiresIn) {
        this.expiresIn = expiresIn;
    }
}
