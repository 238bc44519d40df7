/*
 * Callback for a task outcome that reports a typed result, an integer error code or a timeout.
 */
package com.huawei.iot.smarthome.api;

import com.huawei.smarthome.service.base.IUnconfusable;

public interface ResultsListener<T> extends IUnconfusable {

    void onSuccess(T result);

    void onError(int errorCode);

    void onTimeout();
}
