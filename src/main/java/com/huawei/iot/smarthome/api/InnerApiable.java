/*
 * Declares no methods or constants, so implementing it adds no behaviour.
 */
package com.huawei.iot.smarthome.api;

public interface InnerApiable {
}
