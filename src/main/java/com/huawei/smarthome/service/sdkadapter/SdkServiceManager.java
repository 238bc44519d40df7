/*
 * Keeps one SdkService per media SDK type number for the life of the process. getSdkService
 * creates a service on the first request for a type and returns the same instance afterwards.
 */
package com.huawei.smarthome.service.sdkadapter;

import android.content.Context;

import com.huawei.smarthome.service.sdkadapter.impl.SdkServiceImpl;
import com.huawei.smarthome.service.sdkadapter.itf.SdkService;

import java.util.HashMap;
import java.util.Map;

/**
 * One SdkService per media SDK type: 0 ONT, 1 ONVIF, 2 EXO.
 */
public class SdkServiceManager {
    private static final SdkServiceManager INSTANCE = new SdkServiceManager();

    /**
     * Guarded by the synchronized getSdkService; no other method touches it.
     */
    private final Map<Integer, SdkService> mServices = new HashMap<>();

    public static SdkServiceManager getInstance() {
        return INSTANCE;
    }

    /**
     * Any int is accepted as a type and gets its own SdkServiceImpl. The context is not passed on,
     * so callers still have to call init on a new service.
     */
    public synchronized SdkService getSdkService(Context context, int type) {
        SdkService service = mServices.get(type);
        if (null == service) {
            service = new SdkServiceImpl();
            mServices.put(type, service);
        }
        return service;
    }
}
