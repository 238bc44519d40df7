package com.huawei.smarthome.service.base.proxy.itf;

import com.huawei.smarthome.service.base.db.bean.Provisioning;
import com.huawei.smarthome.service.base.frame.asyncoperate.TaskInfoEntity;

/**
 * The provisioning service as the API layer sees it through ProxyManager slot 6.
 */
public interface ProvisioningServiceProxy {
    /**
     * The task gives the Provisioning of the current home.
     */
    TaskInfoEntity queryHomeProvisioning();

    /**
     * The Provisioning of the current home as last queried or pushed, or null.
     */
    Provisioning queryCurrentHomeProvisioning();
}
