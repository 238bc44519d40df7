package com.huawei.smarthome.service.gateway.itf;

import android.content.Context;

import com.huawei.smarthome.service.base.frame.asyncoperate.TaskInfoEntity;
import com.huawei.smarthome.service.base.proxy.itf.GatewayServiceProxy;

/**
 * The gateway service ("Gateway"): the gateway's config. Config slot 0 is the gateway type.
 */
public interface GatewayService extends GatewayServiceProxy {
    /**
     * Local broadcasts of a gateway bound and of a changed gateway config, pushed by the cloud.
     */
    String EVENT_MQTT_GATEWAY_BIND_DONE = "com.huawei.smarthome.service.gateway.itf.GatewayService.EVENT_MQTT_GATEWAY_BIND_DONE";

    /**
     * The broadcast carries no extras. Listeners learn only that the config changed.
     */
    String EVENT_MQTT_GATEWAY_CONFIG_UPDATE =
            "com.huawei.smarthome.service.gateway.itf.GatewayService.EVENT_MQTT_GATEWAY_CONFIG_UPDATE";

    /**
     * Registers the push handler and keeps the context that the broadcast uses.
     */
    void init(Context context);

    /**
     * Slot 0 holds the gateway type.
     */
    void setConfig(int index, String value);

    String getConfig(int index);

    /**
     * Queries and stores the gateway config; the task gives the GateWayConfigInfoEntity.
     */
    TaskInfoEntity getGatewayDmConfigInfoFromServer();
}
