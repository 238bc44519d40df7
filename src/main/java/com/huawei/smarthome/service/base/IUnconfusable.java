package com.huawei.smarthome.service.base;

/**
 * Marker for classes whose names and members must be kept as they are.
 */
public interface IUnconfusable {
}
