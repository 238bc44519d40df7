/*
 * Serializable holder for one recorded video's metadata. Most fields have plain getters and
 * setters, but the first-frame and video URLs come back normalized and signed. Each URL getter
 * passes the stored value through parseUrl, which trims it and adds an https scheme when none is
 * present. It then has the SDK service picked in signature sign it for a GET request, which is why
 * those getters take a Context.
 */
package com.huawei.iot.smarthome.api;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.smarthome.service.base.IUnconfusable;
import com.huawei.smarthome.service.base.utils.LogUtil;
import com.huawei.smarthome.service.sdkadapter.SdkServiceManager;
import com.huawei.smarthome.service.sdkadapter.itf.SdkService;

import java.io.Serializable;

public class VideoRecordingInfo implements Serializable, IUnconfusable
{

    private static final String TAG = VideoRecordingInfo.class.getSimpleName();

    private String result;

    private String deviceId;

    private String sessionId;

    private String firstFrameUrl;

    private int availableSize;

    private int duration;

    private String frameSize;

    private String videoUrl;

    private int totalSize;

    public String getResult()
    {
        return result;
    }

    public void setResult(String result)
    {
        this.result = result;
    }

    public String getDeviceId()
    {
        return deviceId;
    }

    public void setDeviceId(String deviceId)
    {
        this.deviceId = deviceId;
    }

    /**
     * Signs on every call rather than caching the result; an unset URL becomes "" before signing.
     */
    public String getFirstFrameUrl(Context context)
    {
        String tmpFirstFrameUrl = parseUrl(firstFrameUrl);
        return signature(context, tmpFirstFrameUrl);
    }

    public String getSessionId()
    {
        return sessionId;
    }

    public void setSessionId(String sessionId)
    {
        this.sessionId = sessionId;
    }

    public void setFirstFrameUrl(String firstFrameUrl)
    {
        this.firstFrameUrl = firstFrameUrl;
    }

    public int getAvailableSize()
    {
        return availableSize;
    }

    public void setAvailableSize(int availableSize)
    {
        this.availableSize = availableSize;
    }

    public int getDuration()
    {
        return duration;
    }

    public void setDuration(int duration)
    {
        this.duration = duration;
    }

    public String getFrameSize()
    {
        return frameSize;
    }

    public void setFrameSize(String frameSize)
    {
        this.frameSize = frameSize;
    }

    public String getVideoUrl(Context context)
    {
        String tmpVideoUrl = parseUrl(videoUrl);
        return signature(context, tmpVideoUrl);
    }

    public void setVideoUrl(String videoUrl)
    {
        this.videoUrl = videoUrl;
    }

    public int getTotalSize()
    {
        return totalSize;
    }

    public void setTotalSize(int totalSize)
    {
        this.totalSize = totalSize;
    }

    private static String parseUrl(String tmpUrl)
    {
        if (null == tmpUrl || TextUtils.isEmpty(tmpUrl))
        {
            LogUtil.d(TAG, "parseUrl : null == context || null == url || TextUtils.isEmpty(url)");
            return "";
        }

        String output = tmpUrl.trim();
        if (output.startsWith("/") && output.length() > 1)
        {
            output = output.substring(1);
        }
        if (output.startsWith("http://") || output.startsWith("https://"))
        {
            return output;
        }
        return "https://" + output;
    }

    /**
     * Looks the service up on each call, hands it the GET method and the URL unchanged, and
     * returns its result as is.
     */
    private String signature(Context context, String url)
    {
        // 0 selects the ONT SDK service
        SdkService service = SdkServiceManager.getInstance().getSdkService(context, 0);
        return service.signature("GET", url);
    }
}
