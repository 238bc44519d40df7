package com.huawei.smarthome.service.gateway.bean;

/**
 * EventBus event: the gateway's config has been stored anew.
 */
public class GatewayConfigUpdateEvent {
}
