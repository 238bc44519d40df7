package com.huawei.smarthome.service.base.frame.asyncoperate;

/**
 * The cloud could not be reached.
 */
public class LostConnectionToServerError extends TaskError {
    public LostConnectionToServerError() {
        this(null);
    }

    public LostConnectionToServerError(String message) {
        // This code reaches Task.onError unchanged as the error code.
        super(3, message);
    }
}
