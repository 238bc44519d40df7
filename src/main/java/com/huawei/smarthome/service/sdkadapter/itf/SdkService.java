package com.huawei.smarthome.service.sdkadapter.itf;

import android.content.Context;

/**
 * A camera media SDK behind the adapter, with its named config; a name may have a value per slot.
 */
public interface SdkService {
    void init(Context context);

    String getConfig(String name);

    void setConfig(String name, String value, int mode);

    SdkMediaPlayer createMediaPlayer();

    /**
     * Signs a URL of the video cloud with the credentials AWSAccessKeyId and awsSecretKey.
     */
    String signature(String method, String url);
}
