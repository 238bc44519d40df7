/*
 * Zips the contents of a folder into a file with zip4j, using deflate compression and placing
 * every entry under a folder named after the user given to the constructor. A missing source
 * folder is thrown as FileNotFoundException, while zip4j failures are logged and give null, so
 * callers must handle both outcomes.
 */
package com.huawei.smarthome.service.base.utils;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.util.Zip4jConstants;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Zips a folder of a user's files, under a root folder named after the user.
 */
public class ZipFileUtil {
    private static final String TAG = "ZipFileUtil";

    private final String mUserName;

    public ZipFileUtil(String userName) {
        mUserName = userName;
    }

    /**
     * Zips srcDir into destFile; null when zipping fails.
     */
    public ZipFile createZipFile(String destFile, String srcDir) throws FileNotFoundException {
        File source = new File(srcDir);
        if (!source.isDirectory()) {
            throw new FileNotFoundException(srcDir);
        }
        try {
            ZipFile zipFile = new ZipFile(destFile);
            ZipParameters parameters = new ZipParameters();
            parameters.setCompressionMethod(Zip4jConstants.COMP_DEFLATE);
            // With the source folder's own name left out, each entry goes in as the user name
            // followed by its path inside srcDir.
            parameters.setRootFolderInZip(mUserName);
            parameters.setIncludeRootFolder(false);
            zipFile.addFolder(source, parameters);
            return zipFile;
        } catch (ZipException e) {
            LogUtil.e(TAG, "createZipFile failed", e);
            return null;
        }
    }
}
