/*
 * Hashes a string's UTF-8 bytes with MD5 and formats digests as lower-case hex; toHex is shared
 * with FileUtil's SHA-256 check.
 */
package com.huawei.smarthome.service.base.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 of a string, in lower-case hex.
 */
public class MD5Util {
    public static String getMD5(String text) {
        if (null == text) {
            return null;
        }
        try {
            return toHex(MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }

    static String toHex(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        for (byte b : bytes) {
            // The mask stops sign extension and %02x pads to two digits: byte -1 gives "ff" and
            // byte 10 gives "0a", so an MD5 digest becomes 32 characters.
            builder.append(String.format("%02x", b & 0xff));
        }
        return builder.toString();
    }
}
