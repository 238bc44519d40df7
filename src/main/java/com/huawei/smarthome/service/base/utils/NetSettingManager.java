package com.huawei.smarthome.service.base.utils;

/**
 * The cloud's addresses: the base of its JSON requests and the base of the log upload.
 */
public class NetSettingManager {
    private static final NetSettingManager INSTANCE = new NetSettingManager();

    private volatile String mBasePath;

    private volatile String mLogPath;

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
}
