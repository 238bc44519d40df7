package com.huawei.smarthome.service.sdkadapter.impl;

import android.content.Context;
import android.net.Uri;
import android.util.Base64;

import com.huawei.smarthome.service.base.utils.LogUtil;
import com.huawei.smarthome.service.sdkadapter.itf.SdkMediaPlayer;
import com.huawei.smarthome.service.sdkadapter.itf.SdkService;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Keeps the named config of one media SDK type and signs the video cloud's URLs with it. The media
 * SDKs themselves render video and are not part of this project: init has nothing to load and the
 * players only keep their settings.
 */
public class SdkServiceImpl implements SdkService {
    private static final String TAG = "SdkService";

    /**
     * How long a signed URL stays valid: one hour.
     */
    private static final long SIGNATURE_VALIDITY_SECONDS = 3600;

    private final ConcurrentHashMap<String, String> mConfigs = new ConcurrentHashMap<>();

    @Override
    public void init(Context context) {
    }

    /**
     * The value of slot 0.
     */
    @Override
    public String getConfig(String name) {
        return mConfigs.get(name);
    }

    /**
     * The mode is the slot of the value, such as the index of a TURN server.
     */
    @Override
    public void setConfig(String name, String value, int mode) {
        // Logs the name and mode, never the value, which may be a secret key.
        LogUtil.d(TAG, "setConfig " + name + ", mode " + mode);
        // Slot 0 is the bare name and other slots append theirs, so slot 2 of "turn" is stored as
        // "turn.2". getConfig reads slot 0 only.
        String key = 0 == mode ? name : name + "." + mode;
        // A null value clears the slot, since ConcurrentHashMap takes no null values.
        if (null == value) {
            mConfigs.remove(key);
        } else {
            mConfigs.put(key, value);
        }
    }

    @Override
    public SdkMediaPlayer createMediaPlayer() {
        return new SdkMediaPlayerImpl();
    }

    /**
     * Adds AWSAccessKeyId, Expires and Signature, the Base64 HMAC-SHA1 of the secret key over
     * "method\nexpires\npath"; a URL is returned as it is while no keys are set.
     */
    @Override
    public String signature(String method, String url) {
        String accessKey = getConfig("AWSAccessKeyId");
        String secretKey = getConfig("awsSecretKey");
        if (null == url || null == accessKey || null == secretKey) {
            return url;
        }
        // Epoch seconds plus the validity: a URL signed at 1,000,000 carries Expires 1,003,600.
        long expires = System.currentTimeMillis() / 1000 + SIGNATURE_VALIDITY_SECONDS;
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(secretKey.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            // Only the URL's path is signed; the host and query are not.
            byte[] signature = mac.doFinal((method + "\n" + expires + "\n" + Uri.parse(url).getPath())
                    .getBytes(StandardCharsets.UTF_8));
            return Uri.parse(url).buildUpon().appendQueryParameter("AWSAccessKeyId", accessKey)
                    .appendQueryParameter("Expires", String.valueOf(expires))
                    .appendQueryParameter("Signature", Base64.encodeToString(signature, Base64.NO_WRAP))
                    .build().toString();
        } catch (GeneralSecurityException e) {
            LogUtil.e(TAG, "signature failed", e);
            // A signing failure gives null, not the unsigned URL.
            return null;
        }
    }
}
