package com.huawei.iot.smarthome.api;

/**
 * Error codes passed to callbacks. The gateway-offline code is a server value, unlike the small
 * local codes.
 */
interface ErrorCode {
    /**
     *system exception error
     */
    int ERROR_CODE_SYS_NULL = 0;

    /**
     *network is not available, check wifi state
     */
    int ERROR_CODE_SYS_NETWORK_UNAVAILABLE = 1;

    /**
     *device is offline, cannot send command
     */
    int ERROR_CODE_SYS_DEVICE_OFFLINE = 2;
    /**
     *gateway offline error
     */
    int ERROR_CODE_SYS_GATEWAY_OFFLINE = 204101;

    /**
     *User account is offline，Please login again
     */
    int ERROR_CODE_SYS_USER_OFFLINE = 3;

    /**
     *network quality is poor
     */
    int ERROR_CODE_SYS_POOR_NETWORK = 4;

    /**
     *param is invalid
     */
    int ERROR_CODE_SYS_INVALID_PARAM = 5;

    /**
     *operation is failed
     */
    int ERROR_CODE_SYS_OPERATION_FAILED = 6;
}
