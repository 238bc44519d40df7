package com.huawei.smarthome.service.base.proxy.itf;

import com.huawei.smarthome.service.gateway.bean.GateWayConfigInfoEntity;

/**
 * The gateway service as the API layer sees it through ProxyManager slot 2.
 */
public interface GatewayServiceProxy {
    /**
     * Whether the home's gateway is online, as the local store has it.
     */
    boolean isGatewayOnline();

    /**
     * The gateway config of the local store, or null.
     */
    GateWayConfigInfoEntity getGatewayConfigInfoFromDb();
}
