/*
 * Maps a slot number to a service name and asks ServiceManager for the service of that name.
 */
package com.huawei.smarthome.service.base.proxy;

import com.huawei.smarthome.service.base.ServiceManager;

/**
 * Hands out the services through their proxy interfaces, by slot number.
 */
public class ProxyManager {
    private static final ProxyManager INSTANCE = new ProxyManager();

    /**
     * The slot is the array position, so slot 6 gives Provisioning; slots 3 and 5 have no service.
     */
    private static final String[] SERVICE_NAMES = {"Device", "Event", "Gateway", null, "User", null, "Provisioning"};

    public static ProxyManager getInstance() {
        return INSTANCE;
    }

    public Object getServiceProxy(int index) {
        // Negative, too large and empty slots return null instead of throwing.
        if (index < 0 || index >= SERVICE_NAMES.length || null == SERVICE_NAMES[index]) {
            return null;
        }
        return ServiceManager.getInstance().getService(SERVICE_NAMES[index]);
    }
}
