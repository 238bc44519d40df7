package com.huawei.smarthome.service.base.proxy.itf;

import com.huawei.smarthome.service.base.frame.asyncoperate.TaskInfoEntity;

/**
 * The device service as the API layer sees it through ProxyManager slot 0.
 */
public interface DeviceServiceProxy {
    /**
     * Queries the homes of the logged-in user; the task gives a List of Home.
     */
    TaskInfoEntity queryHomeInfo();
}
