/*
 * Holds the video of one recording and stores its URLs unsigned. getVideoUrl and getFirstFrameUrl
 * sign the stored URL on every read: they pass it with method GET to the SDK service obtained for
 * the context. That context is given at construction and is the only way one gets in.
 */
package com.huawei.iot.smarthome.api;

import android.content.Context;

import com.huawei.smarthome.service.base.IUnconfusable;
import com.huawei.smarthome.service.sdkadapter.SdkServiceManager;

import java.io.Serializable;

/**
 * The video of a recording event; its URLs are given signed for the video cloud.
 */
public class RecordReslut implements Serializable, IUnconfusable {
    /**
     * Transient, so Java serialization leaves it out. It is final and set only by the constructor.
     */
    private final transient Context context;
    private String result;
    private int duration;
    private String videoUrl;
    private long fileSize;
    private String firstFrameUrl;

    public RecordReslut(Context context) {
        this.context = context;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getVideoUrl() {
        return signature(videoUrl);
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public String getFirstFrameUrl() {
        return signature(firstFrameUrl);
    }

    public void setFirstFrameUrl(String firstFrameUrl) {
        this.firstFrameUrl = firstFrameUrl;
    }

    /**
     * Fetches the SDK service at index 0 on each call and signs the URL for a GET. The result is
     * not cached.
     */
    private String signature(String url) {
        return SdkServiceManager.getInstance().getSdkService(context, 0).signature("GET", url);
    }
}
