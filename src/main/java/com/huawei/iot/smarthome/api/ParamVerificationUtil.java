/*
 * Checks that a file path is non-null and contains no "../" sequence.
 */
package com.huawei.iot.smarthome.api;

import com.huawei.smarthome.service.base.IUnconfusable;

/**
 * ParamVerificationUtil
 **/
class ParamVerificationUtil implements IUnconfusable {
    static boolean isFilePathValid(String filePath) {
        return filePath != null && !filePath.contains("../");
    }
}
