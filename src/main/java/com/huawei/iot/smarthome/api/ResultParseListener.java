/*
 * Single-method contract that turns a source value of type S into a result of type D.
 */
package com.huawei.iot.smarthome.api;

import com.huawei.smarthome.service.base.IUnconfusable;

interface ResultParseListener<S, D> extends IUnconfusable {
    D parse (S souce);
}
