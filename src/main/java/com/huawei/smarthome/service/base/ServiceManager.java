/*
 * Gives each internal service one shared instance: getService looks the name up in a map and, on a
 * miss, builds the object through createService and caches it. Both steps run under the instance
 * lock, so two threads asking for the same name get the same object. Callers receive Object and
 * must cast it to the service type.
 */
package com.huawei.smarthome.service.base;

import com.huawei.smarthome.service.base.impl.BaseServiceImpl;
import com.huawei.smarthome.service.device.impl.DeviceServiceImpl;
import com.huawei.smarthome.service.event.impl.EventServiceImpl;
import com.huawei.smarthome.service.gateway.impl.GatewayServiceImpl;
import com.huawei.smarthome.service.provisioning.impl.ProvisioningServiceImpl;
import com.huawei.smarthome.service.rule.impl.RuleServiceImpl;
import com.huawei.smarthome.service.user.impl.UserServiceImpl;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds one instance of each internal service, created on first use and looked up by name.
 */
public class ServiceManager {
    private static final ServiceManager INSTANCE = new ServiceManager();

    /**
     * Read and written only inside the synchronized getService, which is why a plain HashMap
     * suffices.
     */
    private final Map<String, Object> mServices = new HashMap<>();

    public static ServiceManager getInstance() {
        return INSTANCE;
    }

    public synchronized Object getService(String name) {
        Object service = mServices.get(name);
        if (null == service) {
            service = createService(name);
            // An unknown name is not cached, so each later call with it runs createService again
            // and again gets null.
            if (null != service) {
                mServices.put(name, service);
            }
        }
        return service;
    }

    private static Object createService(String name) {
        // Names match case-sensitively, so "user" yields null; a null name makes the String switch
        // throw NullPointerException.
        switch (name) {
            case "Base":
                return new BaseServiceImpl();
            case "User":
                return new UserServiceImpl();
            case "Device":
                return new DeviceServiceImpl();
            case "Event":
                return new EventServiceImpl();
            case "Gateway":
                return new GatewayServiceImpl();
            case "Provisioning":
                return new ProvisioningServiceImpl();
            case "Rule":
                return new RuleServiceImpl();
            default:
                return null;
        }
    }
}
