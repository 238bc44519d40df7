/*
 * Finds or creates the SDK's "smarthome" folder in app-private storage or on external storage,
 * hashes a file's bytes with SHA-256, and copies one file onto another. The folder getters return
 * null instead of throwing when the folder can't be made, so callers such as the log code must
 * check for null. Hashing and copying both stream the file through an 8 KB buffer, so the file's
 * size doesn't bound memory use.
 */
package com.huawei.smarthome.service.base.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The SDK's folders and file helpers.
 */
public class FileUtil {
    private static final String TAG = "FileUtil";

    private static final String WORK_FOLDER = "smarthome";

    /**
     * The SDK's private work folder of the app.
     */
    public static File getWorkDir(Context context) {
        File workDir = new File(context.getFilesDir(), WORK_FOLDER);
        // Null when the path exists as a non-folder or mkdirs fails; an existing folder is reused
        // as it is.
        return workDir.isDirectory() || workDir.mkdirs() ? workDir : null;
    }

    /**
     * The SDK's work folder on the external storage.
     */
    public static File getExternalWorkDir() {
        File workDir = new File(Environment.getExternalStorageDirectory(), WORK_FOLDER);
        // The same rule as getWorkDir, under the external storage root.
        return workDir.isDirectory() || workDir.mkdirs() ? workDir : null;
    }

    /**
     * The SHA-256 of a file's content in lower-case hex, or null when it can't be read.
     */
    public static String getSHA256CheckCode(String filePath) {
        try (InputStream input = new FileInputStream(filePath)) {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] buffer = new byte[8192];
            int count;
            // Reads until read gives -1 at end of file; the digest then yields 32 bytes, which
            // toHex turns into 64 hex characters.
            while ((count = input.read(buffer)) > 0) {
                digest.update(buffer, 0, count);
            }
            return MD5Util.toHex(digest.digest());
        } catch (IOException | NoSuchAlgorithmException e) {
            LogUtil.e(TAG, "getSHA256CheckCode failed: " + e.getMessage());
            return null;
        }
    }

    /**
     * Overwrites target with source's bytes. Both streams close even on failure, and any
     * IOException goes to the caller.
     */
    static void copyFile(File source, File target) throws IOException {
        try (InputStream input = new FileInputStream(source); OutputStream output = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = input.read(buffer)) > 0) {
                output.write(buffer, 0, count);
            }
        }
    }
}
