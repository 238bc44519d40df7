package com.huawei.smarthome.service.base.frame.asyncoperate;

/**
 * The cloud reports the sensor offline.
 */
public class SensorOfflineError extends TaskError {
    public SensorOfflineError() {
        this(null);
    }

    public SensorOfflineError(String message) {
        // This code reaches Task.onError unchanged as the error code.
        super(2, message);
    }
}
