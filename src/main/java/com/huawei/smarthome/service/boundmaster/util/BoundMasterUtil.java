package com.huawei.smarthome.service.boundmaster.util;

import com.huawei.smarthome.service.base.utils.LogUtil;

/**
 * Reports a problem at the SDK's boundary (a module and the item that failed) to the SDK's log,
 * with the help text for whoever reads it.
 */
public class BoundMasterUtil {
    private static final String TAG = "BoundMaster";

    /**
     * Always logged at error level; level is only part of the text, as "level item: description
     * (detail) from source. help".
     */
    public static void createAndPostBoundMessage(String module, String item, String level, String description,
            String detail, String source, String help) {
        LogUtil.e(TAG, module, String.format("%s %s: %s (%s) from %s. %s", level, item, description, detail,
                source, help));
    }
}
