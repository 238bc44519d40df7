/*
 * Holds the gateway's config as plain serializable beans: one top-level object with a
 * recording-limit part, an SRTP switch, a cloud-storage part, and lists of quality levels and TURN
 * servers, each a nested static class. It has no logic. GatewayServiceImpl fills it with fastjson
 * from the response of the config request, then writes it back as JSON text into the local store.
 * The field and getter/setter names therefore fix the JSON keys in both directions. Any
 * object-typed part stays null when the JSON lacks its key.
 */
package com.huawei.smarthome.service.gateway.bean;

import java.io.Serializable;
import java.util.List;

/**
 * The gateway's config from the device management platform: video recording limits, SRTP, the
 * video quality levels, the video cloud storage and the TURN servers.
 */
public class GateWayConfigInfoEntity implements Serializable {
    /**
     * Object-typed parts such as this one are left null when the JSON has no matching key, so a
     * reader must check each before use.
     */
    private VideoRecordInfo videoRecordInfo;
    private VideoSRTPInfo videoSRTPInfo;
    /**
     * Several quality levels come as one list. Nothing here keeps exactly one entry marked
     * default, or keeps the levels in order.
     */
    private List<VideoQosInfo> videoQosInfo;
    private CloudInfo cloudInfo;
    /**
     * More than one TURN server may be given, and fastjson keeps them in the order of the JSON
     * array.
     */
    private List<TurnInfo> turnInfo;

    public VideoRecordInfo getVideoRecordInfo() {
        return videoRecordInfo;
    }

    public void setVideoRecordInfo(VideoRecordInfo videoRecordInfo) {
        this.videoRecordInfo = videoRecordInfo;
    }

    public VideoSRTPInfo getVideoSRTPInfo() {
        return videoSRTPInfo;
    }

    public void setVideoSRTPInfo(VideoSRTPInfo videoSRTPInfo) {
        this.videoSRTPInfo = videoSRTPInfo;
    }

    public List<VideoQosInfo> getVideoQosInfo() {
        return videoQosInfo;
    }

    public void setVideoQosInfo(List<VideoQosInfo> videoQosInfo) {
        this.videoQosInfo = videoQosInfo;
    }

    public CloudInfo getCloudInfo() {
        return cloudInfo;
    }

    public void setCloudInfo(CloudInfo cloudInfo) {
        this.cloudInfo = cloudInfo;
    }

    public List<TurnInfo> getTurnInfo() {
        return turnInfo;
    }

    public void setTurnInfo(List<TurnInfo> turnInfo) {
        this.turnInfo = turnInfo;
    }

    /**
     * The longest manual recording, and the recording lengths a rule may choose, comma-separated,
     * in seconds.
     */
    public static class VideoRecordInfo implements Serializable {
        /**
         * An int, so a missing key reads as 0 rather than null.
         */
        private int maxManualRecordingDuration;

        /**
         * Kept as raw comma-separated text, for example "10,30,60". Splitting it and parsing each
         * part into seconds is left to whoever reads this bean.
         */
        private String ruleRecordingDurations;

        public String getRuleRecordingDurations() {
            return ruleRecordingDurations;
        }

        public void setRuleRecordingDurations(String ruleRecordingDurations) {
            this.ruleRecordingDurations = ruleRecordingDurations;
        }

        public int getMaxManualRecordingDuration() {
            return maxManualRecordingDuration;
        }

        public void setMaxManualRecordingDuration(int maxManualRecordingDuration) {
            this.maxManualRecordingDuration = maxManualRecordingDuration;
        }
    }

    /**
     * Whether live video is sent with SRTP.
     */
    public static class VideoSRTPInfo implements Serializable {
        /**
         * A primitive boolean, so an absent key reads as false.
         */
        private boolean videoSRTPEnable;

        public boolean getVideoSRTPEnable() {
            return videoSRTPEnable;
        }

        public void setVideoSRTPEnable(boolean videoSRTPEnable) {
            this.videoSRTPEnable = videoSRTPEnable;
        }
    }

    /**
     * A video quality level (1-based), and whether it is the default one.
     */
    public static class VideoQosInfo implements Serializable {
        /**
         * The JSON keys come from these names as spelled, so renaming the fields or accessors
         * changes which keys are read and written.
         */
        private boolean defaultVideoQulity;
        /**
         * An int, so 0 means the key was absent, since the levels start at 1.
         */
        private int videoQulityLevel;

        public boolean getDefaultVideoQulity() {
            return defaultVideoQulity;
        }

        public void setDefaultVideoQulity(boolean defaultVideoQulity) {
            this.defaultVideoQulity = defaultVideoQulity;
        }

        public int getVideoQulityLevel() {
            return videoQulityLevel;
        }

        public void setVideoQulityLevel(int videoQulityLevel) {
            this.videoQulityLevel = videoQulityLevel;
        }
    }

    /**
     * The video cloud storage and the credentials that sign its URLs.
     */
    public static class CloudInfo implements Serializable {
        /**
         * The user and password go into the JSON that GatewayServiceImpl writes to the local store
         * along with the rest of the config.
         */
        private String cloudUser;
        private String cloudPwd;
        /**
         * Address and port are separate fields, so any URL is built by the reader. A port of 0
         * means the key was absent.
         */
        private String cloudAddr;
        private int cloudPort;
        private String cloudBucketId;

        public String getCloudUser() {
            return cloudUser;
        }

        public void setCloudUser(String cloudUser) {
            this.cloudUser = cloudUser;
        }

        public String getCloudPwd() {
            return cloudPwd;
        }

        public void setCloudPwd(String cloudPwd) {
            this.cloudPwd = cloudPwd;
        }

        public String getCloudAddr() {
            return cloudAddr;
        }

        public void setCloudAddr(String cloudAddr) {
            this.cloudAddr = cloudAddr;
        }

        public int getCloudPort() {
            return cloudPort;
        }

        public void setCloudPort(int cloudPort) {
            this.cloudPort = cloudPort;
        }

        public String getCloudBucketId() {
            return cloudBucketId;
        }

        public void setCloudBucketId(String cloudBucketId) {
            this.cloudBucketId = cloudBucketId;
        }
    }

    /**
     * A TURN server for live video.
     */
    public static class TurnInfo implements Serializable {
        /**
         * Each TURN entry carries its own address, port, user and password, so servers in the list
         * may differ in all four.
         */
        private String turnAddr;
        private int turnPort;
        private String turnUser;
        private String turnPwd;

        public String getTurnAddr() {
            return turnAddr;
        }

        public void setTurnAddr(String turnAddr) {
            this.turnAddr = turnAddr;
        }

        public int getTurnPort() {
            return turnPort;
        }

        public void setTurnPort(int turnPort) {
            this.turnPort = turnPort;
        }

        public String getTurnUser() {
            return turnUser;
        }

        public void setTurnUser(String turnUser) {
            this.turnUser = turnUser;
        }

        public String getTurnPwd() {
            return turnPwd;
        }

        public void setTurnPwd(String turnPwd) {
            this.turnPwd = turnPwd;
        }
    }
}
