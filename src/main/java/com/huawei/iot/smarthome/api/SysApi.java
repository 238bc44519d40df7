/*
 * Static facade that starts the base and user services, keeps server configuration, runs
 * asynchronous service tasks and installs the process-wide HTTPS certificate check. `init` must
 * run before anything else, because it fills the shared static context, configuration map and
 * service references that every other method reads. Server address and MQTT keys are stored by
 * number in the user service; any other key lives only in an in-memory map. The task helpers wrap
 * a `TaskInfoEntity` in a `Task` with the configured timeout. They report each outcome to a
 * `ResultsListener`, turning timeouts into `onTimeout` and other failures into SDK error codes
 * through `getErrorCode`.
 */
package com.huawei.iot.smarthome.api;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.smarthome.service.base.ServiceManager;
import com.huawei.smarthome.service.base.db.bean.Home;
import com.huawei.smarthome.service.base.frame.asyncoperate.GatewayOfflineError;
import com.huawei.smarthome.service.base.frame.asyncoperate.LostConnectionToServerError;
import com.huawei.smarthome.service.base.frame.asyncoperate.NetworkUnavailableError;
import com.huawei.smarthome.service.base.frame.asyncoperate.SensorOfflineError;
import com.huawei.smarthome.service.base.frame.asyncoperate.Task;
import com.huawei.smarthome.service.base.frame.asyncoperate.TaskError;
import com.huawei.smarthome.service.base.frame.asyncoperate.TaskInfoEntity;
import com.huawei.smarthome.service.base.frame.asyncoperate.TaskManager;
import com.huawei.smarthome.service.base.frame.asyncoperate.TaskTimeoutError;
import com.huawei.smarthome.service.base.itf.BaseService;
import com.huawei.smarthome.service.base.proxy.ProxyManager;
import com.huawei.smarthome.service.base.proxy.itf.DeviceServiceProxy;
import com.huawei.smarthome.service.base.utils.LogUtil;
import com.huawei.smarthome.service.base.utils.NetSettingManager;
import com.huawei.smarthome.service.boundmaster.util.BoundMasterUtil;
import com.huawei.smarthome.service.user.itf.UserService;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/*
 * 系统接口：主要包括服务器相关配置的管理接口
 */
public class SysApi extends Apiable {

    /* UA服务器IP */
    public static final String SYS_CFG_NA_SERVER_IP = "com.huawei.iot.smarthome.api.SysApi.SYS_CFG_NA_SERVER_IP";

    /* UA服务器端口 */
    public static final String SYS_CFG_NA_SERVER_PORT = "com.huawei.iot.smarthome.api.SysApi.SYS_CFG_NA_SERVER_PORT";

    /* MQTT服务器IP */
    public static final String SYS_CFG_MQTT_SERVER_IP = "com.huawei.iot.smarthome.api.SysApi.SYS_CFG_MQTT_SERVER_IP";

    /* MQTT服务器端口*/
    public static final String SYS_CFG_MQTT_SERVER_PORT = "com.huawei.iot.smarthome.api.SysApi.SYS_CFG_MQTT_SERVER_PORT";

    /* 操作超时时长,单位为秒 */
    public static final String SYS_CFG_OPERATION_TIMEOUT_TIME = "com.huawei.iot.smarthome.api.SysApi.SYS_CFG_OPERATION_TIMEOUT_TIME";

    /**
     * Used when no operation timeout is configured. Unlike the configured value, which is in
     * seconds, this is already in milliseconds.
     */
    private static final int DEFAULT_TIMEOUT_TIME = 20000;  /* ms */

    private static final String TAG = "SysApi";

    /**
     * Protocol name passed to `SSLContext.getInstance` each time this class builds an SSL context.
     */
    private static final String PROTOCOL_TLS = "TLSv1";

    /**
     * Holds the server and MQTT settings under indices 0 to 3. It is set in `init`, and
     * `setConfig` and `getConfig` read it without a null check, so `init` must come first.
     */
    static UserService mUserService;

    /**
     * Application Context
     */
    static Context mContext;

    /**
     * Item Configuration Map
     */
    static HashMap<String, String> mConfigMap;

    /**
     * Obtained from `ServiceManager` under the name "Base" and initialised with the caller's
     * context during `init`.
     */
    static BaseService mBaseService;

    /**
     * 初始化函数
     * 框架使用之前一定要调用此函数，不然流程出错
     * @param context: Android 上下文
     */
    public static void init(Context context) {
        // A non-null `mContext` marks the class as already initialised, so repeated calls do
        // nothing. After `destroy` nulls it, `init` can run again and builds a fresh configuration
        // map.
        if (null != mContext) {
            LogUtil.d(TAG, "init invoked null != mContext already initialized");
            return;
        }

        if (null == context) {
            LogApi.d(TAG, "init invoked null == context");
            return;
        }

        // The application context is stored instead of the caller's context. The context must be
        // set before `checkCerts` runs, because that method reads its asset file through
        // `mContext`.
        mContext = context.getApplicationContext();
        mConfigMap = new HashMap<>();
        // The services are initialised with the original context, not the application context
        // stored above.
        mBaseService = (BaseService) ServiceManager.getInstance().getService("Base");
        mBaseService.init(context);
        mUserService = (UserService) ServiceManager.getInstance().getService("User");
        mUserService.init(context);
        LogApi.init(context);
        LogApi.enableLogAnonymous();
        // Installs the pinned-certificate socket factory as the default for every
        // `HttpsURLConnection`. It runs last, after the services are initialised.
        checkCerts();

        LogUtil.d(TAG, "init invoked.....");
    }

    /**
     * 设置配置项
     * @param key: 配置项名称
     * @param value: 配置项值
     */
    public static void setConfig(String key, String value) {
        LogUtil.d(TAG, "setConfig invoked.....");
        String serverIP;
        String serverPort;

        // Switching on a String throws `NullPointerException` for a null key. The four server keys
        // go to the user service; any other key falls through to the in-memory map.
        switch(key) {
            /* 当前的key比较特殊，为了兼容之前的逻辑，key与index的对应关系如下：
             * Index: 0 ServerIP
             * Index: 1 ServerPort
             * Index: 2 MQTT ServerIP
             * Index: 3 MQTT ServerPort
             */
            case SYS_CFG_NA_SERVER_IP:
                mUserService.setConfig(0, value); /* Save Server IP to Index 0 */
                serverPort = mUserService.getConfig(1); /* Get Server Port from Index 1 */
                if (TextUtils.isEmpty(serverPort) || "0".equals(serverPort)) {
                    return;
                }

                setServerAddress(value, serverPort);
                return;

            case SYS_CFG_NA_SERVER_PORT:
                mUserService.setConfig(1, value); /* Save Server Port to Index 1 */
                serverIP = mUserService.getConfig(0); /* Get Server IP from Index 0 */
                // Symmetric to the IP case: the new port is stored, and the address is rebuilt
                // only when a non-empty IP is already saved. Only emptiness is tested here, not
                // "0".
                if (TextUtils.isEmpty(serverIP)) {
                    return;
                }

                setServerAddress(serverIP, value);
                return;

            // The MQTT values are only stored; no base path or other setting is derived from them
            // here.
            case SYS_CFG_MQTT_SERVER_IP:
                mUserService.setConfig(2, value);
                return;

            case SYS_CFG_MQTT_SERVER_PORT:
                mUserService.setConfig(3, value);
                return;

            // Other keys, such as the operation timeout, are kept only in memory. They are lost on
            // `destroy` and must be set again after the next `init`.
            default:
                mConfigMap.put(key, value);
                return;
        }
    }

    /**
     * 获取配置项
     * @param key: 配置项名称
     * @return 配置项值
     */
    public static String getConfig(String key) {
        LogUtil.d(TAG, "setConfig invoked.....");
        switch (key) {
            /* 当前的key比较特殊，为了兼容之前的逻辑，key与index的对应关系如下：
             * Index: 0 ServerIP
             * Index: 1 ServerPort
             * Index: 2 MQTT ServerIP
             * Index: 3 MQTT ServerPort
             */
            case SYS_CFG_NA_SERVER_IP:
                return mUserService.getConfig(0);
            case SYS_CFG_NA_SERVER_PORT:
                return mUserService.getConfig(1);
            case SYS_CFG_MQTT_SERVER_IP:
                return mUserService.getConfig(2);
            case SYS_CFG_MQTT_SERVER_PORT:
                return mUserService.getConfig(3);

            /* 其他key与value值针对SysApi进行维护即可 */
            default:
                // Returns null for a key that was never set, which is how `getTimeoutTime` detects
                // that no timeout is configured.
                return mConfigMap.get(key);
        }
    }

    /**
     * 销毁函数：退出时调用
     * 用于释放框架内部持有的资源
     */
    public static void destroy() {
        LogUtil.d(TAG,"destroy invoked.....");

        // Only the context and the configuration map are released; the service references stay
        // assigned. Until `init` runs again, `getConfig` and `setConfig` with other keys will hit
        // a null map.
        mContext = null;
        // Asks `TaskManager` to cancel work registered under this class's fully qualified name.
        TaskManager.getInstance().cancel(SysApi.class.getName());

        if (null != mConfigMap) {
            mConfigMap.clear();
            mConfigMap = null;
        }
    }

    /**
     * 查询用户所有家庭信息
     * @param listener: 回调函数，返回家庭信息
     */
    static void queryHomes(final ResultsListener<List<Home>> listener) {
        DeviceServiceProxy deviceServiceProxy = (DeviceServiceProxy) ProxyManager.getInstance().getServiceProxy(0);
        // A null task entity means there is nothing to start. The listener gets the generic
        // operation-failed code at once instead of a callback later.
        TaskInfoEntity taskInfoEntity = deviceServiceProxy.queryHomeInfo();
        if (null == taskInfoEntity) {
            LogUtil.d(TAG, "queryHomeInfo null == taskInfoEntity");
            listener.onError(ErrorCode.ERROR_CODE_SYS_OPERATION_FAILED);
            return;
        }

        // This task is built without `getTimeoutTime`, unlike the helpers below. Its errors go
        // through `onTaskError`, so a timeout reaches `listener.onTimeout` and other failures
        // become mapped codes.
        new Task<List<Home>>(taskInfoEntity, mContext) {
            public void onSuccess(int statusCode, List<Home> response) {
                LogUtil.d(TAG, "queryHomeInfo onSuccess....: ");
                listener.onSuccess(response);
            }

            public void onError(int errorCode, TaskError error) {
                LogUtil.e(TAG, "queryHomeInfo get error code: " + errorCode + "TaskError: " + (null == error? "NULL": error.toString()));
                onTaskError(errorCode, error, listener);
            }
        }.start(TAG);
    }

    /**
     * Converts the configured seconds to milliseconds. For example, a stored "30" gives 30000, and
     * no stored value gives 20000. A non-numeric value makes `Integer.parseInt` throw
     * `NumberFormatException`.
     */
    static int getTimeoutTime() {
        return (null == SysApi.getConfig(SysApi.SYS_CFG_OPERATION_TIMEOUT_TIME) ?
                DEFAULT_TIMEOUT_TIME: Integer.parseInt(SysApi.getConfig(SysApi.SYS_CFG_OPERATION_TIMEOUT_TIME)) * 1000);
    }

    /**
     * Shorthand that logs under this class's tag with no class-name prefix.
     */
    static void onTaskError(int errorCode, TaskError error, ResultsListener listener) {
        onTaskError(TAG, null, errorCode, error, listener);
    }

    /**
     * Common error path for the tasks. A null listener is only logged. A `TaskTimeoutError` goes
     * to `onTimeout`; any other error goes to `onError` with the code translated by
     * `getErrorCode`.
     */
    static void onTaskError(String tag, String className, int errorCode, TaskError error, ResultsListener listener) {
        // With a class name "Foo" the log line starts " Foo"; with a null or empty name it starts
        // directly with "onError".
        String prefix = TextUtils.isEmpty(className) ? "" :" " + className;
        if (null == listener) {
            LogUtil.e(tag,  prefix + "onError null == listener");
            return;
        }

        LogUtil.d(tag, prefix + "onError errorCode: " + errorCode + ", TaskError: " + error);
        if (error instanceof TaskTimeoutError) {
            listener.onTimeout();
            return;
        }

        listener.onError(getErrorCode(errorCode, error));
    }

    /**
     * Runs a task whose response body is ignored. Success reports `Void.TYPE`, so the listener
     * only learns that the operation finished.
     */
    static void startVoidTask(TaskInfoEntity taskInfoEntity, final ResultsListener<Class<Void>> listener) {
        // Element 0 of a new stack trace is this method, so element 1 is the caller. Its class and
        // method name label the log lines. When the trace is too short, fixed names are used
        // instead.
        StackTraceElement[] traceElements = new Throwable().getStackTrace();
        final String className = (null == traceElements || traceElements.length <= 1 ? TAG : traceElements[1].getClassName());
        final String methodName = (null == traceElements || traceElements.length <= 1 ? "startVoidTask" : traceElements[1].getMethodName());

        // The raw `Task` type is used because the response object is discarded.
        new Task(taskInfoEntity, mContext, getTimeoutTime()) {

            @Override
            protected void onSuccess(int statusCode, Object response) {
                LogUtil.d(TAG, className + methodName + " onSuccess");
                listener.onSuccess(Void.TYPE);
            }

            @Override
            protected void onError(int errorCode, TaskError error) {
                LogUtil.d(TAG, className + methodName + " onError errorCode: " + errorCode + " TaskError: " + error);
                onTaskError(errorCode, error, listener);
            }
        }.start(TAG);
    }

    /**
     * Variant with no parser: the task's response is handed to the listener as it is, so the task
     * must already produce type D.
     */
    static <D> void startSimpleTask(TaskInfoEntity taskInfoEntity, final ResultsListener<D> listener) {
        startSimpleTask(taskInfoEntity, listener, null);
    }

    /**
     * Runs a task and reports through the listener. With a parser, the task yields S, and `parse`
     * converts it to the listener's type D before delivery. The task is started under the caller's
     * class name rather than this class's tag.
     */
    static <S,D> void startSimpleTask(TaskInfoEntity taskInfoEntity, final ResultsListener<D> listener, final ResultParseListener<S,D> parseListener) {
        StackTraceElement[] traceElements = new Throwable().getStackTrace();
        // Same caller lookup as in `startVoidTask`. The fallback class name gets an "_external"
        // suffix.
        final String className = (null == traceElements || traceElements.length <= 1 ? TAG + "_external" : traceElements[1].getClassName());
        final String methodName = (null == traceElements || traceElements.length <= 1 ? "startSimpleTask" : traceElements[1].getMethodName());

        LogUtil.d(className, "[" + methodName + "] invoked");

        // With no listener there is nowhere to report a result, so no task is started at all.
        if (null == listener) {
            LogUtil.e(className, methodName + " null == listener");
            return;
        }

        // Each branch creates its own `Task` type: `Task<D>` with no parser, `Task<S>` with one.
        // The early return keeps the parsing branch from also running.
        if (parseListener == null) {
            new Task<D>(taskInfoEntity, mContext, getTimeoutTime()) {

                @Override
                protected void onSuccess(int statusCode, D response) {
                    LogUtil.d(className, methodName + " onSuccess");
                    listener.onSuccess(response);
                }

                @Override
                protected void onError(int errorCode, TaskError error) {
                    LogUtil.d(className, methodName + " onError errorCode: " + errorCode + ", TaskError: " + error);
                    // Repeats the timeout and error-code handling of `onTaskError`, but logs under
                    // the caller's class name.
                    if (error instanceof TaskTimeoutError) {
                        listener.onTimeout();
                        return;
                    }

                    listener.onError(getErrorCode(errorCode, error));
                }
            }.start(className);
            return;
        }

        new Task<S>(taskInfoEntity, mContext, getTimeoutTime()) {

            @Override
            protected void onSuccess(int statusCode, S response) {
                LogUtil.d(className, methodName + " onSuccess");
                // The parser runs on the task's success callback. Whatever it returns, including
                // null, is what the listener receives.
                listener.onSuccess(parseListener.parse(response));
            }

            @Override
            protected void onError(int errorCode, TaskError error) {
                LogUtil.d(className, methodName + " onError errorCode: " + errorCode + ", TaskError: " + error);
                if (error instanceof TaskTimeoutError) {
                    listener.onTimeout();
                    return;
                }

                listener.onError(getErrorCode(errorCode, error));
            }
        }.start(className);
    }

    private static void setServerAddress(String serverIP, String serverPort) {
        String basePath = "https://" + serverIP + ":" + serverPort;
        NetSettingManager.getInstance().setBasePath(basePath);
        NetSettingManager.getInstance().setLogPath(basePath);
    }

    /**
     * Replaces the task's code with an SDK code for four known connectivity errors. A null error
     * or any other type keeps the incoming code. The checks are not exclusive, so if an error
     * matched several types, the last matching check would decide.
     */
    static int getErrorCode(int errorCode, TaskError error) {
        // base服务的错误码，更换为SDK的统一错误码
        if (error instanceof NetworkUnavailableError) {
            errorCode = ErrorCode.ERROR_CODE_SYS_NETWORK_UNAVAILABLE;
        }

        if (error instanceof LostConnectionToServerError) {
            errorCode = ErrorCode.ERROR_CODE_SYS_USER_OFFLINE;
        }

        if (error instanceof GatewayOfflineError) {
            errorCode = ErrorCode.ERROR_CODE_SYS_GATEWAY_OFFLINE;
        }

        if (error instanceof SensorOfflineError) {
            errorCode = ErrorCode.ERROR_CODE_SYS_DEVICE_OFFLINE;
        }

        return errorCode;
    }

    private static void enableCertCheck(Context context, boolean enable) {
        if (!enable) {
            trustAllCerts();
        }
    }

    private static void trustAllCerts() {
        TrustManager[] trustAllCerts = new TrustManager[] {
                new X509TrustManager() {
                    @Override
                    public X509Certificate[] getAcceptedIssuers() {
                        return null;
                    }

                    @Override
                    public void checkClientTrusted(X509Certificate[] certs, String authType) {
                    }

                    @Override
                    public void checkServerTrusted(X509Certificate[] certs, String authType) {
                    }
                }
        };

        try {
            SSLContext sc = SSLContext.getInstance(PROTOCOL_TLS);
            sc.init(null, trustAllCerts, null);
            SSLSocketFactory sslSocketFactory = new TlsOnlySocketFactory(sc.getSocketFactory());
            HttpsURLConnection.setDefaultSSLSocketFactory(sslSocketFactory);
            HttpsURLConnection.setDefaultHostnameVerifier(new HostnameVerifier() {
                @Override
                public boolean verify(String hostname, SSLSession session) {
                    return true;
                }
            });
        } catch (Exception e) {
            LogUtil.e(TAG, "trustAllCerts() get Exception: " + e.getMessage());
        }
    }

    /**
     * Loads the bundled certificate and installs a trust manager that accepts a server chain only
     * if it matches that certificate. The manager becomes the default socket factory for
     * `HttpsURLConnection`. The local `TAG` shadows the class tag for every log line here,
     * including those in the anonymous classes.
     */
    private static void checkCerts() {
        String TAG = "SysApi CHECK_CA";
        LogUtil.d(TAG, "check certs");

        InputStream caInput = null;
        X509Certificate certificate = null;

        try {
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            // If the asset cannot be opened or parsed, the error is only logged and `certificate`
            // stays null. The trust manager is still installed, and every later server check then
            // fails.
            caInput = mContext.getAssets().open("config/UDS.cer");
            LogUtil.d(TAG, "read uds.cer");
            certificate = (X509Certificate) cf.generateCertificate(caInput);
            LogUtil.d(TAG, "certificate SubjectDN = " + certificate.getSubjectDN());
            LogUtil.d(TAG, "certificate IssuerDN = " + certificate.getIssuerDN());
        } catch(Exception e) {
            LogUtil.e(TAG, "Read certificate Exception", e);
        } finally {
            if (caInput != null) {
                try {
                    caInput.close();
                } catch (IOException e) {
                    LogUtil.e(TAG, "caInput close Exception", e);
                }
            }
        }

        // The anonymous trust manager needs an effectively final reference, so the loaded
        // (possibly null) certificate is copied here.
        final X509Certificate finalCertificate = certificate;
        TrustManager[] serverTrustManagers = new TrustManager[] {
                new X509TrustManager() {
                    @Override
                    public X509Certificate[] getAcceptedIssuers() {
                        LogUtil.d(TAG, "getAcceptedIssuers");
                        return new X509Certificate[] {finalCertificate};
                    }

                    @Override
                    public void checkClientTrusted(X509Certificate[] chain, String authType) {
                        LogUtil.d(TAG, "checkClientTrusted : chain.leng = " + (null == chain ? "null" : chain.length) + ", authType = " + authType);
                    }

                    @Override
                    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                        LogUtil.d(TAG, "checkServerTrusted : chain.length = " + (null == chain ? "null" : chain.length) + ", authType = " + authType);

                        // Holds the reason for rejection. Only a non-null value at the end makes
                        // the check fail; a later mismatch in the loop overwrites an earlier one.
                        Exception exception = null;
                        // A missing or empty chain, or an empty auth type, is rejected before any
                        // certificate is examined.
                        if (null == chain || 0 == chain.length) {
                            exception = new CertificateException("Certificate chain is invalid.");
                            LogUtil.d(TAG, "Certificate chain is invalid.");
                        } else if (null == authType || 0 == authType.length()) {
                            exception = new CertificateException("Authentication type is invalid.");
                            LogUtil.d(TAG, "Authentication type is invalid.");
                        } else {
                            try {
                                // Every certificate in the chain, not only the leaf, must match
                                // the bundled one. A chain containing any different certificate is
                                // therefore rejected.
                                for (X509Certificate certificate:chain) {
                                    LogUtil.d(TAG, "server certificate SubjectDN = " + certificate.getSubjectDN());
                                    LogUtil.d(TAG, "server certificate IssuerDN = " + certificate.getIssuerDN());

                                    // Throws if the current time is outside the certificate's
                                    // validity period. That exception ends the loop and is caught
                                    // below as the rejection reason.
                                    certificate.checkValidity();
                                    // Matching requires the same public key, subject DN, issuer DN
                                    // and serial number. With a null pinned certificate,
                                    // `getPublicKey` throws here, and the catch turns that into a
                                    // rejection.
                                    if (!certificate.getPublicKey().equals(finalCertificate.getPublicKey())
                                            || !certificate.getSubjectDN().equals(finalCertificate.getSubjectDN())
                                            || !certificate.getIssuerDN().equals(finalCertificate.getIssuerDN())
                                            || !certificate.getSerialNumber().equals(finalCertificate.getSerialNumber())) {
                                        LogUtil.e(TAG, "UPLOAD_LOG", "Certificate is incorrect");

                                        exception = new CertificateException("Certificate is incorrect.");
                                    }
                                }
                            } catch (Exception e) {
                                LogUtil.e(TAG, "Check certificate Exception", e);
                                exception = e;
                            }
                        }

                        if (null != exception) {
                            LogUtil.e(TAG, "UDS_CERTIFICATE_CHECK", "CertificateException " + exception);

                            // Every rejection also posts a bound message describing the UDS
                            // certificate failure before the handshake is aborted.
                            BoundMasterUtil.createAndPostBoundMessage("UDS", "UDS certificate", "ERROR",
                                    "Check the UDS certificate failed.", exception.getMessage(), "APP",
                                    "There is no more help info, if still have questions, please contact us, thank you!");
                            // Wraps the recorded cause in a `CertificateException`, which is how
                            // an `X509TrustManager` rejects the server during the handshake.
                            throw new CertificateException(exception);
                        }
                    }
                }
        };

        // If building the context fails, the exception is only logged and the previous default
        // socket factory stays in place.
        try {
            SSLContext serverSslContext = SSLContext.getInstance(PROTOCOL_TLS);
            serverSslContext.init(null, serverTrustManagers, null);
            LogUtil.d(TAG, "check ca protocol = " + PROTOCOL_TLS);
            // The platform socket factory from the pinned context is wrapped in
            // `TlsOnlySocketFactory` before it is installed.
            SSLSocketFactory serverSslSocketFactory = new TlsOnlySocketFactory(serverSslContext.getSocketFactory());
            // The factory is process-wide: every later `HttpsURLConnection` that does not set its
            // own factory uses this trust check.
            HttpsURLConnection.setDefaultSSLSocketFactory(serverSslSocketFactory);
            HttpsURLConnection.setDefaultHostnameVerifier(new HostnameVerifier() {
                @Override
                public boolean verify(String hostname, SSLSession session) {
                    LogUtil.d(TAG, "hostname = " + hostname + ", session = " + (null == session ? "null" : session.getPeerHost()));
                    return true;
                }
            });
        } catch(NoSuchAlgorithmException e) {
            LogUtil.e(TAG, "NoSuchAlgorithmException:", e);
            e.printStackTrace();
        } catch(KeyManagementException e) {
            LogUtil.e(TAG, "KeyManagementException:", e);
        } catch(Exception e) {
            LogUtil.e(TAG, "Exception:", e);
        }
    }
}
