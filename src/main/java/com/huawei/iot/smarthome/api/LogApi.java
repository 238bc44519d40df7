/*
 * Offers static logging wrappers over LogUtil, registers masking keys with LogUtil, and uploads
 * the current user's logs. uploadLog stores the caller's listener in a static field. On a
 * Threadpool thread it then gets the account from the User service, zips the work directory's
 * "logs" folder into a freshly cleared "cache" folder, uploads the zip with the user's token, and
 * deletes it. Progress and results come back through httpListener. The callback helpers post these
 * events to the main looper, and after a success or an error the stored listener is cleared. init
 * supplies the Context that HttpUtil and the work-directory lookup receive.
 */
package com.huawei.iot.smarthome.api;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.huawei.smarthome.service.base.ServiceManager;
import com.huawei.smarthome.service.base.utils.FileUtil;
import com.huawei.smarthome.service.base.utils.HttpUtil;
import com.huawei.smarthome.service.base.utils.LogUtil;
import com.huawei.smarthome.service.base.utils.MD5Util;
import com.huawei.smarthome.service.base.utils.NetSettingManager;
import com.huawei.smarthome.service.base.utils.Threadpool;
import com.huawei.smarthome.service.base.utils.ZipFileUtil;
import com.huawei.smarthome.service.user.itf.UserService;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import net.lingala.zip4j.core.ZipFile;

/**
 * App log helpers and log upload to the cloud.
 */
public class LogApi extends Apiable {

    private static final String TAG = "LogApi";

    /**
     * Set by init and read when the HttpUtil is built and the work directory is resolved.
     */
    static Context mContext;

    /**
     * Only one listener is held at a time; a second uploadLog call replaces it, so the earlier
     * caller gets no further callbacks.
     */
    private static UploadLogListener mListener;

    /**
     * Bound to the main looper so every listener callback runs on the main thread.
     */
    private static Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Created on the first upload and reused for later ones.
     */
    private static HttpUtil mHttpUtil;

    static void init(Context context) {
        mContext = context;
    }

    /**
     * Each call adds one key and two numbers to LogUtil's filter. Several keys come in both a
     * plain and an escaped form: "Id\":\"" matches Id":" in plain JSON, while "Id\\\":\\\""
     * matches Id\":\" inside JSON embedded in a string.
     */
    static void enableLogAnonymous() {
        LogUtil.addFilterKey("path:", 6,40);
        LogUtil.addFilterKey("mediapath", 1,300);
        LogUtil.addFilterKey("path =", 3,40);
        LogUtil.addFilterKey("signature", 1,20);
        LogUtil.addFilterKey("Id\\\":\\\"", 2,20);
        LogUtil.addFilterKey("Id\\\":", 2,20);
        LogUtil.addFilterKey("Id\":\"", 2,20);
        LogUtil.addFilterKey("Id\":", 2,20);
        LogUtil.addFilterKey("id=", 2,20);
        LogUtil.addFilterKey("name\":\"", 1,5);
        LogUtil.addFilterKey("name\":", 1,5);
        LogUtil.addFilterKey("mac\":\"", 2,8);
        LogUtil.addFilterKey("mac\\\":\\\"", 2,8);
        LogUtil.addFilterKey("documents", 5,30);
        LogUtil.addFilterKey("sampleuser", 1,35);
        LogUtil.addFilterKey("key\":\"", 1,18);
        LogUtil.addFilterKey("md5_1\":\"", 1,20);
        LogUtil.addFilterKey("firstFrameUrl\":\"", 1,100);
        LogUtil.addFilterKey("sha256\":\"", 1,20);
        LogUtil.addFilterKey("Id\":", 3, 30);
        LogUtil.addFilterKey("fileName\":\"", 6,40);
        LogUtil.addFilterKey("\"fileName\":", 6,40);
        LogUtil.addFilterKey("crypto", 1, 20);
        LogUtil.addFilterKey("data\":", 1, 10);
        LogUtil.addFilterKey("filepath", 1, 300);
        LogUtil.addFilterKey("Id:", 3, 20);
        LogUtil.addFilterKey("id:", 3, 20);
        LogUtil.addFilterKey("key:", 1, 18);
        LogUtil.addFilterKey("key =", 1, 18);
        LogUtil.addFilterKey("name =", 1, 5);
        LogUtil.addFilterKey("Name:", 1, 5);
        LogUtil.addFilterKey("session =", 1, 5);
        LogUtil.addFilterKey("user:", 2, 8);
        LogUtil.addFilterKey("oken:", 2, 8);
        LogUtil.addFilterKey("url =", 5, 30);
        LogUtil.addFilterKey("Url ", 5, 30);
        LogUtil.addFilterKey("uri =", 5, 30);
        LogUtil.addFilterKey("Id=", 2, 20);
        LogUtil.addFilterKey("Id =", 2, 20);
        LogUtil.addFilterKey("Id :", 2, 20);
        LogUtil.addFilterKey("data :", 3, 20);
        LogUtil.addFilterKey("user/", 1, 5);
        LogUtil.addFilterKey("latest_snapshot", 3 ,20);
        LogUtil.addFilterKey("Code\":\"", 3, 20);
        LogUtil.addFilterKey("value =", 3, 18);
    }

    static void disableLogAnonymous() {
    }

    /**
     * These four methods pass the tag and message to LogUtil unchanged.
     */
    public static void i(String tag, String msg) {
        LogUtil.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        LogUtil.w(tag, msg);
    }

    public static void d(String tag, String msg) {
        LogUtil.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        LogUtil.e(tag, msg);
    }

    /**
     * Zips the local log files of the current user and uploads them to the cloud.
     *
     * @param listener upload result listener
     */
    public static void uploadLog(UploadLogListener listener) {
        LogUtil.d(TAG, "invoke uploadLog... ");

        // A null listener ends the call with only a log line, since no callback could report the
        // result.
        if (null == listener) {
            LogUtil.e(TAG, "uploadLog httpListener == null");
            return;
        }

        mListener = listener;

        if (null == mHttpUtil) {
            mHttpUtil = new HttpUtil(mContext);
        }

        // Zipping and the network call run off the calling thread.
        Threadpool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                UserService userService = (UserService) ServiceManager.getInstance()
                        .getService("User");
                String account = userService.getCurrentUserAccount();
                if (TextUtils.isEmpty(account)) {
                    LogUtil.e(TAG, "uploadLog TextUtils.isEmpty(account)");
                    // When no account is available, the listener gets ERROR_USER_OFFLINE through
                    // the main-thread handler.
                    uploadLogCallbackError(UploadLogListener.ERROR_USER_OFFLINE);
                    return;
                }

                // Create zip file
                File file = getLogFile(account);
                // If no log files exist, return directly.
                if (null == file || !file.exists()) {
                    LogUtil.e(TAG, "uploadLog no log file need upload");
                    uploadLogCallbackError(UploadLogListener.ERROR_NO_LOG);
                    return;
                }

                // The URL is the log base path from NetSettingManager followed by
                // "/userApp/v1.1.0/file".
                String url = String.format(Locale.US,
                        "%1$s/userApp/v1.1.0/file", NetSettingManager.getInstance().getLogPath());
                // Send zipped file to the cloud server.
                String token = userService.getLatestTokenFromSdk();
                // The account is passed to the upload as its MD5 hash, not as plain text.
                mHttpUtil.uploadFileToUrl(url, file, token, httpListener, MD5Util.getMD5(account));
                file.delete();
            }
        });
    }

    /**
     * A single static listener shared by all uploads; it sends each HTTP event to the matching
     * callback helper, and onStart does nothing.
     */
    private static HttpUtil.HttpListener httpListener = new HttpUtil.HttpListener() {

        @Override
        public void onStart() {
        }

        @Override
        public void onProgress(int currentProgress) {
            LogUtil.e(TAG, "httpListener onProgress: " + currentProgress);
            uploadLogCallbackProgress(currentProgress);
        }

        @Override
        public void onSuccess() {
            LogUtil.e(TAG, "httpListener onSuccess: ");
            uploadLogCallbackSuccess();
        }

        @Override
        public void onFailed(int errorCode) {
            LogUtil.e(TAG, "httpListener onFailed errorCode: " + errorCode);
            uploadLogCallbackError(errorCode);
        }
    };

    /**
     * If the work directory cannot be resolved, workDirPath stays empty and the zip paths become
     * File.separator + "cache" and File.separator + "logs". Returns null when the zip could not be
     * created.
     */
    private static File getLogFile(String account) {
        LogUtil.f();
        String workDirPath = "";
        try {
            if (FileUtil.getWorkDir(mContext)!=null){
                workDirPath = FileUtil.getWorkDir(mContext).getCanonicalPath();
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "getLogFile Exception" + e.getMessage());
        }
        ZipFile logZipFile = createLogZipFile(workDirPath, account);
        File file = null;
        if (logZipFile != null)
            file = logZipFile.getFile();
        return file;

    }

    /**
     * The zip name is the "yyyyMMdd_HHmmss" timestamp followed by
     * "_<user>_Android_<model>_SDK_<sdkInt>_AndroidVersion_<release>.zip".
     */
    private static ZipFile createLogZipFile(String workDirPath, String userName) {
        // Build the file name saved after zip compression.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US);
        String timestamp = format.format(new Date());
        String FileName = timestamp + "_" + userName + "_" + "Android" + "_" +
                Build.MODEL + "_" + "SDK_" + Build.VERSION.SDK_INT + "_" + "AndroidVersion_" +
                Build.VERSION.RELEASE + ".zip";
        String basePath = workDirPath + File.separator + "cache";
        File cache = new File(basePath);

        // Everything already in the cache folder is deleted first, so the new zip is the only file
        // there.
        if (cache.exists()) {
            File[] files = cache.listFiles();
            if (files != null) {
                for (File file : files) {
                    file.delete();
                    LogUtil.d(TAG, "clear cache fileName ");
                }
            }
        } else {
            cache.mkdirs();
        }

        // Log Zip compressed file output path
        String desFile = basePath + File.separator + FileName;
        // Zip the catalog address to be compressed
        String srcFileDir = workDirPath + File.separator + "logs";

        ZipFileUtil util = new ZipFileUtil(userName);
        ZipFile zipFile = null;
        // Only FileNotFoundException is caught; in that case null is returned and uploadLog
        // reports ERROR_NO_LOG.
        try {
            zipFile = util.createZipFile(desFile, srcFileDir);
        } catch (FileNotFoundException e) {
            LogUtil.e(TAG, "File Not Found Exception:", e);
        }
        return zipFile;
    }

    /**
     * mListener is checked again inside the Runnable because an earlier posted success or error
     * may have cleared it before this runs. Clearing it here means only the first final result
     * reaches the caller.
     */
    private static void uploadLogCallbackError(final int errorCode) {
        if (null != mListener) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (null != mListener) {
                        mListener.onError(errorCode);
                        mListener = null;
                    }
                }
            });
        }
    }

    private static void uploadLogCallbackSuccess() {
        if (null != mListener) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (null != mListener) {
                        mListener.onSuccess();
                        mListener = null;
                    }
                }
            });
        }
    }

    /**
     * Unlike the error and success helpers, progress leaves mListener in place so that further
     * events can still arrive.
     */
    private static void uploadLogCallbackProgress(final int currentProgress) {
        if (null != mListener) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (null != mListener) {
                        mListener.onProgress(currentProgress);
                    }
                }
            });
        }
    }

    /**
     * onError receives either these constants or, through httpListener.onFailed, HttpUtil's
     * errorCode unchanged.
     */
    public interface UploadLogListener {
        int ERROR_NO_LOG = 0;

        int ERROR_USER_OFFLINE = 1;

        int ERROR_POOR_NETWORK = 4;

        void onProgress(int currentProgress);

        void onSuccess();

        void onError(int errorCode);
    }
}
