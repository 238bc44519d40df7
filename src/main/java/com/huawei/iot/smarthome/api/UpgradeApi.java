/*
 * Checks for, downloads and installs a new app version. checkNewVersion asks the base service for
 * version data, wraps it in NewVersionInfo for the caller and keeps the reported file size in
 * static state. downloadNewVersion checks the signed-in user and the target path, then runs the
 * HTTPS download on the shared thread pool. Progress, completion and failure are relayed through
 * the single static mHttpListener to whichever FileDownloadListener was registered last. init must
 * supply the Context before the other calls, since every method reads mContext.
 */
package com.huawei.iot.smarthome.api;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.huawei.smarthome.service.base.IUnconfusable;
import com.huawei.smarthome.service.base.bean.UpgradeInfoEntity;
import com.huawei.smarthome.service.base.frame.asyncoperate.Task;
import com.huawei.smarthome.service.base.frame.asyncoperate.TaskError;
import com.huawei.smarthome.service.base.frame.asyncoperate.TaskInfoEntity;
import com.huawei.smarthome.service.base.proxy.ProxyManager;
import com.huawei.smarthome.service.base.proxy.itf.UserServiceProxy;
import com.huawei.smarthome.service.base.utils.HttpUtil;
import com.huawei.smarthome.service.base.utils.LogUtil;
import com.huawei.smarthome.service.base.utils.MD5Util;
import com.huawei.smarthome.service.base.utils.Threadpool;

import java.io.File;
import java.io.Serializable;
import java.util.List;

/**
 *类描述: 升级相关API
 *
 * */
public class UpgradeApi extends Apiable
{
    
    private static final String TAG = "UpgradeApi";
    
    /**
     * Total size from the latest successful version check, used as the denominator of download
     * progress; it stays 0 until checkNewVersion succeeds.
     */
    private static long mNewVersionFileSize = 0;
    
    /**
     * 类描述: 软件版本信息类
     * 
     *
     */
    public static class NewVersionInfo implements Serializable, IUnconfusable
    {
        private static final long serialVersionUID = 1L;
        
        private String fileName;
        
        private String version;
        
        private String oldVersion;
        
        private String date;
        
        private int size;
        
        private String description;
        
        private boolean isForceUpgrade;
        
        private List<String> urls;
        
        private String fileVerifyCode;
        
        /**
         * 封装格式：
         * 默认构造函数
         */
        public NewVersionInfo()
        {
            super();
        }
        
        /**
         * 封装格式：
         * 构造函数
         */
        public NewVersionInfo(UpgradeInfoEntity infoEntity)
        {
            super();
            this.fileName = infoEntity.getFile_name();
            this.version = infoEntity.getVersion();
            this.oldVersion = infoEntity.getOversion();
            this.date = infoEntity.getDate();
            // The entity's size is cast to int here, while the outer class keeps its own uncast
            // copy for progress reporting.
            this.size = (int) infoEntity.getSize();
            this.description = infoEntity.getDescription();
            this.isForceUpgrade = infoEntity.getForceUpgrade();// 是否强制升级
            this.urls = infoEntity.getDmUrl();
            this.fileVerifyCode = infoEntity.getCheckCode();
        }
        
        /**
         * 获取文件名
         * 
         * @return the fileName
         */
        public String getFileName()
        {
            return this.fileName;
        }
        
        /**
         * 获取版本号
         * 
         * @return the version
         */
        public String getVersion()
        {
            return this.version;
        }
        
        /**
         * 获取该版本下最小升级版本
         * @return String String
         */
        public String getOldVersion()
        {
            return this.oldVersion;
        }
        
        /**
         * 设置oldVersion
         * @param oldVersion oldVersion
         */
        public void setOldVersion(String oldVersion)
        {
            this.oldVersion = oldVersion;
        }
        
        /**
         * 获取版本发布时间
         * 
         * @return the date
         */
        public String getDate()
        {
            return this.date;
        }
        
        /**
         * 获取新版本文件大小
         * 
         * @return the size
         */
        public int getSize()
        {
            return this.size;
        }
        
        /**
         * 封装格式：
         * 设置 新版本文件大小
         * @param size 文件大小
         */
        public void setSize(int size)
        {
            this.size = size;
        }
        
        /**
         * 获取版本描述信息
         * 
         * @return the description
         */
        public String getDescription()
        {
            return this.description;
        }
        
        /**
         * 获取是否强制升级
         * 
         * @return the isForceUpgrade
         */
        public boolean isForceUpgrade()
        {
            return this.isForceUpgrade;
        }
        
        /**
         * 获取所有版本下载地址
         * 
         * @return the urls
         */
        public List<String> getUrls()
        {
            return this.urls;
        }
        
        /**
         * 获取下载的任务包的校验值
         */
        public String getFileVerifyCode()
        {
            return fileVerifyCode;
        }
    }
    
    /**
     * Only one download listener is held at a time; a later downloadNewVersion call replaces it,
     * so earlier callers stop receiving callbacks.
     */
    private static FileDownloadListener mListener = null;
    
    /**
     * Package-visible and set only by init; Task, HttpUtil and startActivity all use it.
     */
    static Context mContext;
    
    
    /**
     * init
     * 
     * @param context Context
     */
    public static void init(Context context)
    {
        mContext = context;
    }
    
    /**
     * 检查是否有新版本
     * 
     * @param listener 监听器 {@link com.huawei.iot.smarthome.api.ResultsListener
     *            ResultsListener}
     *            <p/>
     *            <p/>
     *            <p/>
     *            返回参数：
     *            <p/>
     *            {@link ResultsListener#onSuccess(Object o) ResultsListener#onSuccess(Object)} 返回参数
     *            {@link NewVersionInfo 新版本信息类}
     *            <p/>
     */
    public static void checkNewVersion(final ResultsListener<NewVersionInfo> listener)
    {
        LogUtil.d(TAG, "checkNewVersion invoked...");
        
        // A null listener ends the call with only a log line, because there would be no way to
        // report the result.
        if (null == listener)
        {
            LogUtil.e(TAG, "checkNewVersion null == listener");
            return;
        }
        
        TaskInfoEntity taskInfo = SysApi.mBaseService.appGetNewVersion();
        new Task<UpgradeInfoEntity>(taskInfo, mContext, SysApi.getTimeoutTime())
        {
            
            @Override
            protected void onSuccess(int actionId, final UpgradeInfoEntity result)
            {
                LogUtil.d(TAG, "checkNewVersion onSuccess...");
                // The app store address goes to InnerUpgradeApi before the caller is notified, so
                // the listener can already rely on it.
                InnerUpgradeApi.setAppStoreUrl(result.getAppStore());
                listener.onSuccess(new NewVersionInfo(result));
                // The size is stored after the listener runs, so code inside listener.onSuccess
                // that starts a download still sees the previous value.
                UpgradeApi.mNewVersionFileSize = result.getSize();
            }
            
            protected void onError(int actionId, final TaskError error)
            {
                LogUtil.d(TAG,
                    "checkNewVersion onError errorCode: ..." + actionId + "TaskError: " + error);
                // Error mapping and delivery to the listener are left to SysApi.onTaskError.
                SysApi.onTaskError(actionId, error, listener);
            }
        }.start(TAG);
    }
    
    /**
     * 下载新版本
     * 
     * @param destPath 下载到指定文件(本地文件全路径名)
     * @param listener 监听器 {@link FileDownloadListener FileDownloadListener}
     */
    public static void downloadNewVersion(final String srcUrl, final String destPath,
        final FileDownloadListener listener)
    {
        LogUtil.d(TAG, "downloadNewVersion invoked...");
        
        if (null == listener)
        {
            LogUtil.e(TAG, "downloadNewVersion null == listener");
            return;
        }
        
        // 4: user service
        final UserServiceProxy userServiceProxy = (UserServiceProxy) ProxyManager.getInstance().getServiceProxy(4);
        // The account name is needed twice: to reject a signed-out user and, hashed, as an
        // argument to the download.
        String userName = userServiceProxy.getCurrentUserAccount();
        
        // With no signed-in user the download is refused with the offline error code and nothing
        // is submitted.
        if (TextUtils.isEmpty(userName))
        {
            LogUtil.e(TAG, "downloadNewVersion TextUtils.isEmpty(userName)");
            listener.onError(ErrorCode.ERROR_CODE_SYS_USER_OFFLINE);
            return;
        }
        
        if (!ParamVerificationUtil.isFilePathValid(destPath))
        {
            LogUtil.e(TAG, "downloadNewVersion destPath is invalid:" + destPath);
            // An invalid destination path is reported with the plain code 3 rather than an
            // ErrorCode constant.
            listener.onError(3);
            return;
        }
        
        // The listener is registered only after every check has passed, so a rejected call leaves
        // the previous listener in place.
        mListener = listener;
        
        // The MD5 hash of the account name is computed on the calling thread and captured by the
        // task; the raw name is not passed on.
        final String userNameMD5 = MD5Util.getMD5(userName);
        // The download runs on the thread pool, so this method returns before any progress or
        // result is reported.
        Threadpool.getInstance().submit(new Runnable()
        {
            
            @Override
            public void run()
            {
                // A new HttpUtil is created for each download; all of them share mHttpListener and
                // therefore the one static mListener.
                HttpUtil httpUtil = new HttpUtil(mContext);
                httpUtil.downloadFileFromHttpsUrl(srcUrl, destPath, mHttpListener, userNameMD5);
            }
        });
        
    }
    
    /**
     * install New Version
     * 
     * @param apk apk
     */
    public static void installNewVersion(String apk)
    {
        
        File file = new File(apk);
        // A missing file ends the call silently, with a log line but no callback.
        if (!file.exists())
        {
            LogUtil.e(TAG, "installNewVersion apk !file.exists()");
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse("file://" + file.toString()),
            "application/vnd.android.package-archive");
        // FLAG_ACTIVITY_NEW_TASK is needed because mContext is not guaranteed to be an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }
    
    /**
     * Bridges HttpUtil callbacks to the current mListener; each callback checks for null because
     * downloads may report before or without a registered listener.
     */
    private static HttpUtil.HttpListener mHttpListener = new HttpUtil.HttpListener()
    {
        @Override
        public void onStart()
        {
        }
        
        @Override
        public void onProgress(int fileDownloadedSize)
        {
            LogUtil.d(TAG, "mHttpListener onProgress fileDownloadedSize: " + fileDownloadedSize);
            // Example: if the check reported 5000000 bytes and 1000000 are done, the listener gets
            // onProgress(1000000, 5000000); without a prior successful check the total is 0.
            if (null != mListener)
            {
                mListener.onProgress(fileDownloadedSize, (int) mNewVersionFileSize);
            }
        }
        
        @Override
        public void onSuccess()
        {
            LogUtil.d(TAG, "onSuccess ");
            if (null != mListener)
            {
                mListener.onComplete();
            }
        }
        
        @Override
        public void onFailed(int errorCode)
        {
            LogUtil.d(TAG, "onFailed errorCode: " + errorCode);
            if (null != mListener)
            {
                // Every HttpUtil error code is collapsed into the poor-network code; the original
                // code appears only in the log line above.
                mListener.onError(ErrorCode.ERROR_CODE_SYS_POOR_NETWORK);
            }
        }
    };
}
