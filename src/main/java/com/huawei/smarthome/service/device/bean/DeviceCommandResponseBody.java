/*
 * Holds the fields of a device's answer to a command as plain strings, each with a getter and a
 * setter. No field is checked or converted, so a caller that needs a number must parse it and must
 * handle the null of a field that was never set.
 */
package com.huawei.smarthome.service.device.bean;

import java.io.Serializable;

/**
 * The body of a device's answer to a command; the sizes and the duration are decimal strings.
 */
public class DeviceCommandResponseBody implements Serializable {
    /**
     * The outcome the device reports; its values aren't interpreted here.
     */
    private String result;
    private String sessionId;
    private String videoUrl;
    private String firstFrameUrl;
    /**
     * Kept as text: for example "1024" must be parsed, as with Long.parseLong, before any
     * arithmetic.
     */
    private String frameSize;
    private String totalSize;
    private String availableSize;
    private String duration;
    private String imageUrl;

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getFirstFrameUrl() {
        return firstFrameUrl;
    }

    public void setFirstFrameUrl(String firstFrameUrl) {
        this.firstFrameUrl = firstFrameUrl;
    }

    public String getFrameSize() {
        return frameSize;
    }

    public void setFrameSize(String frameSize) {
        this.frameSize = frameSize;
    }

    public String getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(String totalSize) {
        this.totalSize = totalSize;
    }

    public String getAvailableSize() {
        return availableSize;
    }

    public void setAvailableSize(String availableSize) {
        this.availableSize = availableSize;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
