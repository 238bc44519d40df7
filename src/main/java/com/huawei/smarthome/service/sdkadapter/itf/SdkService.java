package com.huawei.smarthome.service.sdkadapter.itf;

/**
 * A camera media SDK behind the adapter, with its named config.
 */
public interface SdkService {
    String getConfig(String name);

    void setConfig(String name, String value, int mode);
}
