package com.huawei.smarthome.service.base.frame.asyncoperate;

/**
 * The cloud reports the gateway offline.
 */
public class GatewayOfflineError extends TaskError {
    public GatewayOfflineError() {
        this(null);
    }

    public GatewayOfflineError(String message) {
        // This code reaches Task.onError unchanged as the error code.
        super(204101, message);
    }
}
