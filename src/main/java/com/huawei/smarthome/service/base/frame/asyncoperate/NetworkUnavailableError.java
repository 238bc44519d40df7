/*
 * A TaskError fixed to error code 1, with an optional message that is null by default.
 */
package com.huawei.smarthome.service.base.frame.asyncoperate;

/**
 * The device has no network.
 */
public class NetworkUnavailableError extends TaskError {
    public NetworkUnavailableError() {
        this(null);
    }

    public NetworkUnavailableError(String message) {
        super(1, message);
    }
}
