package com.huawei.smarthome.service.provisioning.itf;

import android.content.Context;

import com.huawei.smarthome.service.base.proxy.itf.ProvisioningServiceProxy;

/**
 * The provisioning service ("Provisioning") of the home.
 */
public interface ProvisioningService extends ProvisioningServiceProxy {
    /**
     * Registers the "provisioning" push handler that keeps the current provisioning up to date.
     */
    void init(Context context);
}
