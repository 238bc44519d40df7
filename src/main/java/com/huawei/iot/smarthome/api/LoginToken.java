package com.huawei.iot.smarthome.api;

import com.huawei.smarthome.service.base.IUnconfusable;
import com.huawei.smarthome.service.user.bean.LoginTokenEntity;

import java.io.Serializable;

/**
 * The token of a login: the access token the cloud gave and the account it belongs to.
 */
public class LoginToken implements Serializable, IUnconfusable {
    private final String accessToken;

    private final String account;

    /**
     * Values are read once; a null entity throws NullPointerException.
     */
    LoginToken(LoginTokenEntity entity) {
        accessToken = entity.getAccessToken();
        account = entity.getAccount();
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getAccount() {
        return account;
    }
}
