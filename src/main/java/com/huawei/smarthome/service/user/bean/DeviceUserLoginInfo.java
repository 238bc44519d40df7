package com.huawei.smarthome.service.user.bean;

import java.io.Serializable;

/**
 * The secret a device logs in with, as the cloud hands it out for the device's identifier.
 */
public class DeviceUserLoginInfo implements Serializable {
    /**
     * Holds only the secret; which device it belongs to is not part of it.
     */
    private String secret;

    public String getSecret() {
        return secret;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }
}
