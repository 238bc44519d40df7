/*
 * Plain bean for the details of one recorded video, mapped to and from JSON by fastjson through
 * its accessor names, so renaming an accessor renames its JSON key.
 */
package com.huawei.smarthome.service.event.bean;

import java.io.Serializable;

/**
 * The video of a recording.
 */
public class RecordingEventData implements Serializable {
    private String result;
    /**
     * duration and fileSize hold the numbers as received; nothing here converts units.
     */
    private int duration;
    private String videoUrl;
    private long fileSize;
    private String firstFrameUrl;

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
        return videoUrl;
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
        return firstFrameUrl;
    }

    public void setFirstFrameUrl(String firstFrameUrl) {
        this.firstFrameUrl = firstFrameUrl;
    }
}
