/*
 * Keeps one app store URL in a static field shared across the process; the setter replaces it, the
 * getter returns it, and it starts as an empty string.
 */
package com.huawei.iot.smarthome.api;

import com.huawei.smarthome.service.base.utils.LogUtil;

/**
 * 升级API,提供给用户业务层使用的统一接口,包括appstore的URL查询和设置.
 *
 */
public class InnerUpgradeApi extends Apiable {
    private static final String TAG = "InnerUpgradeApi";
    // 用来存储appstoreURL的数据
    static String appStoreUrl = "";

    /**
     * 设置APP_STORE_URL.
     *
     * @param strUrl url
     */
    public static void setAppStoreUrl(String strUrl) {
        LogUtil.d(TAG, "setAppStoreUrl invoked...");
        // No check is made, so any value, null included, replaces the stored URL.
        appStoreUrl = strUrl;
    }

    /**
     * 获取APP_STORE_URL.
     *
     * @return String APP_STORE_URL
     */
    public static String getAppStoreUrl() {
        LogUtil.d(TAG, "getAppStoreUrl invoked...");
        return appStoreUrl;
    }
}
