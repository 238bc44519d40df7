/*
 * Empty package-private class that only implements the ErrorCode interface.
 */
package com.huawei.iot.smarthome.api;

class Apiable implements ErrorCode {
}
