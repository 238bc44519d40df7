package com.huawei.smarthome.service.user.bean;

import java.io.Serializable;

/**
 * A picture verify code: the cookie that ties it to the cloud, the picture, and the code the user read from it.
 */
public class VerifyCodeEntity implements Serializable {
    /**
     * Sent back with verifyCode so the cloud can match the answer to the picture it issued.
     */
    private String cookie;
    /**
     * Raw image bytes, handed out and taken in without a copy.
     */
    private byte[] imgBytes;
    private String verifyCode;

    public String getCookie() {
        return cookie;
    }

    public void setCookie(String cookie) {
        this.cookie = cookie;
    }

    public byte[] getImgBytes() {
        return imgBytes;
    }

    public void setImgBytes(byte[] imgBytes) {
        this.imgBytes = imgBytes;
    }

    public String getVerifyCode() {
        return verifyCode;
    }

    public void setVerifyCode(String verifyCode) {
        this.verifyCode = verifyCode;
    }
}
