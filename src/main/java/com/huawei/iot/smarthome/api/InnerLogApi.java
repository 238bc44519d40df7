/*
 * Forwards each logging call unchanged to the LogUtil overload with the same parameters; nothing
 * is filtered or formatted here.
 */
package com.huawei.iot.smarthome.api;

import com.huawei.smarthome.service.base.utils.LogUtil;

public class InnerLogApi {
    private static final String TAG = "InnerLogApi";

    public static void e(String tag, Throwable e) {
        LogUtil.e(tag, e);
    }

    public static void e(String tag, String msg, Throwable tr) {
        LogUtil.e(tag ,msg, tr);
    }

    public static void i(String tag, String msg, String innerMsg) {
        LogUtil.i(tag, msg, innerMsg);
    }

    public static void w(String tag, String msg, String innerMsg) {
        LogUtil.w(tag, msg, innerMsg);
    }

    public static void d(String tag, String msg, String innerMsg) {
        LogUtil.d(tag, msg, innerMsg);
    }

    /**
     * Both this overload and e(String, String, Throwable) accept a null literal as the third
     * argument. Such a call is ambiguous and needs a cast to compile.
     */
    public static void e(String tag, String msg, String innerMsg) {
        LogUtil.e(tag ,msg, innerMsg);
    }

    public static void e(String tag, String msg, String innerMsg, Throwable tr) {
        LogUtil.e(tag ,msg, innerMsg, tr);
    }
}
