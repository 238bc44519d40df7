package com.huawei.smarthome.service.gateway.impl;

import com.huawei.smarthome.service.base.impl.ConfigurableService;
import com.huawei.smarthome.service.gateway.itf.GatewayService;

/**
 * The gateway service.
 */
public class GatewayServiceImpl extends ConfigurableService implements GatewayService {
}
