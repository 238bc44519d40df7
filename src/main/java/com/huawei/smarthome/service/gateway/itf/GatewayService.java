package com.huawei.smarthome.service.gateway.itf;

/**
 * The gateway service ("Gateway"). Config slot 0 is the gateway type.
 */
public interface GatewayService {
    void setConfig(int index, String value);

    String getConfig(int index);
}
