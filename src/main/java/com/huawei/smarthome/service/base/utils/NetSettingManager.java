package com.huawei.smarthome.service.base.utils;

/**
 * The cloud's addresses, the base of its JSON requests and of the log upload, and the access token
 * of the current session that the requests carry.
 */
public class NetSettingManager {
    private static final NetSettingManager INSTANCE = new NetSettingManager();

    /**
     * Volatile so a value set on one thread is seen by request threads without locking. While it
     * is null, every request fails as a lost connection.
     */
    private volatile String mBasePath;

    private volatile String mLogPath;

    /**
     * While this is null, requests carry no accessToken header.
     */
    private volatile String mAccessToken;

    public static NetSettingManager getInstance() {
        return INSTANCE;
    }

    public String getBasePath() {
        return mBasePath;
    }

    public void setBasePath(String basePath) {
        mBasePath = basePath;
    }

    public String getLogPath() {
        return mLogPath;
    }

    public void setLogPath(String logPath) {
        mLogPath = logPath;
    }

    public String getAccessToken() {
        return mAccessToken;
    }

    public void setAccessToken(String accessToken) {
        mAccessToken = accessToken;
    }
}
