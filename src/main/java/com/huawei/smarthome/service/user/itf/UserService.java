package com.huawei.smarthome.service.user.itf;

import android.content.Context;

/**
 * The user service ("User"): the account, its session with the cloud and the push channel.
 * Config slots: 0 NA server IP, 1 NA server port, 2 MQTT server IP, 3 MQTT server port,
 * 5 country code, 6 certificate check, 7 trust-device feature disabled, 8 verify the URL domain.
 */
public interface UserService {
    void init(Context context);

    void setConfig(int index, String value);

    String getConfig(int index);

    /**
     * The logged-in account, empty when no one is logged in.
     */
    String getCurrentUserAccount();

    /**
     * The access token of the session, empty when no one is logged in.
     */
    String getLatestTokenFromSdk();
}
