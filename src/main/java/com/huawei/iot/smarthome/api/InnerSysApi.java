/*
 * Routes string-keyed configuration reads and writes from the app layer to the service that owns
 * each setting. The text before a key's first underscore picks the service (BASE, USER, GATEWAY,
 * DEVICE or SDK), and an exact match on the whole key then picks the index or name passed to that
 * service's own setConfig or getConfig. BASE, USER and GATEWAY services are fetched from
 * ServiceManager by name on every call, and DEVICE keys are handed on to SysApi. SDK keys go to an
 * SdkService obtained with the Context stored by init, so init must run before SDK calls, and
 * destroy clears that Context. SDK values are written only through the three-argument setConfig,
 * which also carries a mode, while two small helpers forward to FileUtil.
 */
package com.huawei.iot.smarthome.api;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.smarthome.service.base.ServiceManager;
import com.huawei.smarthome.service.base.itf.BaseService;
import com.huawei.smarthome.service.base.utils.FileUtil;
import com.huawei.smarthome.service.base.utils.LogUtil;
import com.huawei.smarthome.service.gateway.itf.GatewayService;
import com.huawei.smarthome.service.sdkadapter.SdkServiceManager;
import com.huawei.smarthome.service.sdkadapter.itf.SdkService;
import com.huawei.smarthome.service.user.itf.UserService;

import java.util.Locale;

/**
 * 基础系统API，系统所提供给用户业务层使用的统一接口，包括资源清理接口，配置项设置和获取。
 *
 */
public class InnerSysApi implements InnerApiable {
    private static final String TAG = "InnerSysApi";
    /**
     * <h1>服务类型前缀</h1>
     * 服务类型按场景前缀分为：
     * <li>"BASE": 基础服务
     * <li>"USER": 用户服务
     * <li>"GATEWAY": 网关服务
     * <li>"DEVICE"：设备服务
     * <li>"SDK"：SDK服务
     */
    /**
     * 基础服务.
     */
    public static final String SERVICE_BASE = "BASE";
    /**
     * 基础服务配置项: 是否启用命令确认.
     */
    public static final String BASE_CFG_ENABLE_CMD_CONFIRM_FEATURE =
            SERVICE_BASE + "_CFG_ENABLE_CMD_CONFIRM_FEATURE";
    /**
     * 基础服务配置项: 获取数据之前是否需要等待MQTT通知.
     */
    public static final String BASE_CFG_ENABLE_GET_WHILE_WAIT_MQTT_NOTIFICATION =
            SERVICE_BASE + "_CFG_ENABLE_GET_WHILE_WAIT_MQTT_NOTIFICATION";
    /**
     * 基础服务: 是否需要启用APP交互体验优化.
     */
    public static final String BASE_CFG_ENABLE_OPERATION_EXPERIENCE_OPT =
            SERVICE_BASE + "_CFG_ENABLE_OPERATION_EXPERIENCE_OPT";

    /**
     * 用户服务.
     */
    public static final String SERVICE_USER = "USER";
    /**
     * 服务器国家码.
     */
    public static final String USER_CFG_COUNTRY_CODE = SERVICE_USER + "_CFG_COUNTRY_CODE";

    /**
     * SSL 证书校验开关.
     */
    public static final String USER_CFG_SOCK_CERT_CHECK = SERVICE_USER + "_CFG_SOCK_CERT_CHECK";

    /**
     * 信任设备功能.
     */
    public static final String USER_CFG_DISABLE_TRUST_DEVICE_FEATURE = SERVICE_USER + "_CFG_DISABLE_TRUST_DEVICE_FEATURE";

    /**
     * 用户服务配置项: 是否需要校验url的域名.
     */
    public static final String USER_CFG_VERIFY_DOMAIN = SERVICE_USER + "_CFG_VERIFY_DOMAIN";

    /**
     * SDK服务.
     */
    public static final String SERVICE_SDK = "SDK";

    /**
     * SDK服务配置项: ip
     */
    public static final String SDK_IP = SERVICE_SDK + "_IP";

    /**
     * SDK服务配置项: access key
     */
    public static final String SDK_AWS_ACCESS_KEY = SERVICE_SDK + "_AWS_ACCESS_KEY";

    /**
     * SDK服务配置项: secret key
     */
    public static final String SDK_AWS_SECRET_KEY = SERVICE_SDK + "_AWS_SECRET_KEY";

    /**
     * SDK服务配置项: uds address
     */
    public static final String SDK_UDS_ADDRESS = SERVICE_SDK + "_UDS_ADDRESS";

    /**
     * SDK服务配置项: uds port
     */
    public static final String SDK_UDS_PORT = SERVICE_SDK + "_UDS_PORT";

    /**
     * SDK服务配置项: uds bucket name
     */
    public static final String SDK_UDS_BUCKET_NAME = SERVICE_SDK + "_UDS_BUCKET_NAME";

    /**
     * SDK服务配置项: ice turn地址
     */
    public static final String SDK_ICE_TURN_ADDR = SERVICE_SDK + "_ICE_TURN_ADDR";

    /**
     * SDK服务配置项: ice turn端口
     */
    public static final String SDK_ICE_TURN_PORT = SERVICE_SDK + "_ICE_TURN_PORT";

    /**
     * SDK服务配置项: ice turn用户名
     */
    public static final String SDK_ICE_TURN_USER = SERVICE_SDK + "_ICE_TURN_USER";

    /**
     * SDK服务配置项: ice turn密码
     */
    public static final String SDK_ICE_TURN_PWD = SERVICE_SDK + "_ICE_TURN_PWD";

    /**
     * 网关服务.
     */
    public static final String SERVICE_GATEWAY = "GATEWAY";

    /**
     * 网关服务配置项: 网关类型.
     */
    public static final String GATEWAY_GATEWAY_TYPE = SERVICE_GATEWAY + "_GATEWAY_TYPE";

    /**
     * 设备服务
     */
    public static final String SERVICE_DEVICE = "DEVICE";
    /**
     * 设备服务配置项: 是否支持配网服务
     */
    public static final String DEVICE_SUPPORT_PROVISIONING_SERVICE =
            SERVICE_DEVICE + "_SUPPORT_PROVISIONING_SERVICE";

    /**
     * Application context used for SdkService lookups. init sets it only while it is null and
     * destroy resets it, so each init, destroy, init cycle stores a fresh context.
     */
    static Context mContext = null;

    /**
     * <P>初始化，保存应用的ApplicationContext。</P>
     * <P>重复调用时仅第一次有效。</P>
     *
     */
    public static void init(Context context) {
        // The first non-null context wins, and later calls return here until destroy clears the
        // field. A null context leaves the field null, so a later call can still initialize it.
        if (null != mContext) {
            LogUtil.d(TAG, "init invoked null != mContext already initialized");
            return;
        }

        // APP层初始化调用，且只需要调用一次
        mContext = (context == null) ? null : context.getApplicationContext();

    }

    /**
     * 设置配置项.
     *
     * <pre> {@code 配置项按场景前缀分为:
     *          "BASE"
     *          "USER"
     *          "GATEWAY"
     *          "DEVICE"
     *
     *          InnerSysApi.setConfig(InnerSysApi.BASE_CFG_ENABLE_CMD_CONFIRM_FEATURE,"true");
     *          }</pre>
     *
     * @param key   配置项名称
     * @param value 配置值
     *
     */
    public static void setConfig(String key, String value) {
        // Null or empty keys are rejected before the prefix is parsed, so indexOf below never runs
        // on null.
        if (TextUtils.isEmpty(key)) {
            LogUtil.e(TAG, "setConfig key is NULL");
            return;
        }

        // 首先确定是何种服务配置项
        int underLineIndex = key.indexOf('_');
        if (underLineIndex <= 0) {
            // 不含下划线或下划线起始的配置项名不合法
            LogUtil.e(TAG, "setConfig unknown config key:" + key);
            return;
        }

        // For BASE_CFG_ENABLE_CMD_CONFIRM_FEATURE the first underscore is at index 4, so
        // serviceType is "BASE". A key such as "FOO_X" yields "FOO" and ends in the final else.
        String serviceType = key.substring(0, underLineIndex);

        // Keys with the SDK prefix have no branch in this overload and reach the final else; they
        // are written through the three-argument setConfig. Within each branch the switch matches
        // the whole key, so a valid prefix with an unknown suffix is only logged.
        if (SERVICE_BASE.equals(serviceType)) {
            BaseService baseService = (BaseService) ServiceManager.getInstance().getService("Base");
            switch (key) {
                case BASE_CFG_ENABLE_CMD_CONFIRM_FEATURE:
                    // Indices 0, 1 and 2 must stay paired with the same keys in getConfig, so that
                    // a value written here is read back by the same key.
                    baseService.setConfig(0, value);
                    break;
                case BASE_CFG_ENABLE_GET_WHILE_WAIT_MQTT_NOTIFICATION:
                    baseService.setConfig(1, value);
                    break;
                case BASE_CFG_ENABLE_OPERATION_EXPERIENCE_OPT:
                    baseService.setConfig(2, value);
                    break;
                default:
                    LogUtil.e(TAG, "setConfig undefined config key:" + key);
                    break;
            }

        } else if (SERVICE_USER.equals(serviceType)) {
            UserService userService = (UserService) ServiceManager.getInstance().getService("User");
            switch (key) {
                case USER_CFG_COUNTRY_CODE:
                    // User keys map to indices 5, 6, 8 and 7, and the case order does not follow
                    // index order. getConfig must keep the same pairing.
                    userService.setConfig(5, value);
                    break;
                case USER_CFG_SOCK_CERT_CHECK:
                    userService.setConfig(6, value);
                    break;
                case USER_CFG_VERIFY_DOMAIN:
                    userService.setConfig(8, value);
                    break;
                case USER_CFG_DISABLE_TRUST_DEVICE_FEATURE:
                    userService.setConfig(7, value);
                    break;
                default:
                    LogUtil.e(TAG, "setConfig undefined config key:" + key);
                    break;
            }
        } else if (SERVICE_GATEWAY.equals(serviceType)) {
            // Only GATEWAY_GATEWAY_TYPE is accepted here, and it is written at index 0 of the
            // Gateway service.
            GatewayService gatewayService = (GatewayService) ServiceManager.getInstance()
                    .getService("Gateway");
            switch (key) {
                case GATEWAY_GATEWAY_TYPE:
                    gatewayService.setConfig(0, value);
                    break;
                default:
                    LogUtil.e(TAG, "setConfig undefined config key:" + key);
                    break;
            }
        } else if (SERVICE_GATEWAY.equals(serviceType)) {
            GatewayService gatewayService = (GatewayService) ServiceManager.getInstance()
                    .getService("Gateway");
            switch (key) {
                case GATEWAY_GATEWAY_TYPE:
                    gatewayService.setConfig(0, value);
                    break;
                default:
                    LogUtil.e(TAG, "setConfig undefined config key:" + key);
                    break;
            }
        } else if (SERVICE_DEVICE.equals(serviceType)) {
            // The supported DEVICE key is passed unchanged to SysApi.setConfig rather than to a
            // service looked up here.
            switch (key) {
                case DEVICE_SUPPORT_PROVISIONING_SERVICE:
                    SysApi.setConfig(key, value);
                    break;
                default:
                    LogUtil.e(TAG, "setConfig undefined config key:" + key);
                    break;
            }
        } else {
            // 未知配置项
            LogUtil.e(TAG, "setConfig undefined config key:" + key);
        }
    }

    /**
     * 获取配置项.
     *
     * <pre> {@code 配置项按场景前缀分为:
     *        "BASE"
     *        "USER"
     *        "GATEWAY"
     *        "DEVICE"
     *        "SDK"
     *
     *        String val = InnerSysApi.getConfig(InnerSysApi.BASE_CFG_ENABLE_CMD_CONFIRM_FEATURE);
     *        }</pre>
     *
     * @param key 配置项名称
     * @return 配置值
     *
     */
    public static String getConfig(String key) {
        // Every failure path returns null. Callers therefore cannot tell an empty key from an
        // unknown one, or from a service that itself returned null.
        if (TextUtils.isEmpty(key)) {
            LogUtil.e(TAG, "getConfig key is NULL");
            return null;
        }
        // 首先确定是何种服务配置项
        int underLineIndex = key.indexOf('_');
        if (underLineIndex <= 0) {
            // 不含下划线或下划线起始的配置项名不合法
            LogUtil.e(TAG, "getConfig unknown config key:" + key);
            return null;
        }
        // The prefix is split the same way as in setConfig. A key starting with '_' was already
        // rejected above, because its index is 0.
        String serviceType = key.substring(0, underLineIndex);

        // Each matched case returns the service value directly. A default only breaks out of the
        // switch, so an unrecognized suffix falls through to the shared log and the null return at
        // the end.
        if (SERVICE_BASE.equals(serviceType)) {
            BaseService baseService = (BaseService) ServiceManager.getInstance().getService("Base");
            switch (key) {
                case BASE_CFG_ENABLE_CMD_CONFIRM_FEATURE:
                    return baseService.getConfig(0);
                case BASE_CFG_ENABLE_GET_WHILE_WAIT_MQTT_NOTIFICATION:
                    return baseService.getConfig(1);
                case BASE_CFG_ENABLE_OPERATION_EXPERIENCE_OPT:
                    return baseService.getConfig(2);
                default:
                    LogUtil.e(TAG, "getConfig undefined config key:" + key);
                    break;
            }
        } else if (SERVICE_USER.equals(serviceType)) {
            // Same index pairing as setConfig: 5, 6, 8 and 7.
            UserService userService = (UserService) ServiceManager.getInstance().getService("User");
            switch (key) {
                case USER_CFG_COUNTRY_CODE:
                    return userService.getConfig(5);
                case USER_CFG_SOCK_CERT_CHECK:
                    return userService.getConfig(6);
                case USER_CFG_VERIFY_DOMAIN:
                    return userService.getConfig(8);
                case USER_CFG_DISABLE_TRUST_DEVICE_FEATURE:
                    return userService.getConfig(7);
                default:
                    LogUtil.e(TAG, "getConfig undefined config key:" + key);
                    break;
            }
        } else if (SERVICE_GATEWAY.equals(serviceType)) {
            GatewayService gatewayService = (GatewayService) ServiceManager.getInstance()
                    .getService("Gateway");
            switch (key) {
                case GATEWAY_GATEWAY_TYPE:
                    return gatewayService.getConfig(0);
                default:
                    LogUtil.e(TAG, "getConfig undefined config key:" + key);
                    break;
            }
        } else if (SERVICE_DEVICE.equals(serviceType)) {
            switch (key) {
                case DEVICE_SUPPORT_PROVISIONING_SERVICE:
                    // DEVICE reads are delegated to SysApi with the key unchanged, matching the
                    // write path.
                    return SysApi.getConfig(key);
                default:
                    LogUtil.e(TAG, "getConfig undefined config key:" + key);
                    break;
            }
        } else if (SERVICE_SDK.equals(serviceType)) {
            // Unlike the two-argument setConfig, reads cover the SDK prefix. The SdkService is
            // fetched with the Context saved by init and the same arguments the three-argument
            // setConfig uses.
            SdkService sdkService = SdkServiceManager.getInstance().getSdkService(mContext, 0);
            switch (key) {
                case SDK_IP:
                    // Each SDK constant maps to a fixed name in the SDK's own config, and these
                    // names must match those written by the three-argument setConfig. For example,
                    // SDK_UDS_PORT reads "cloud_port", which that method writes.
                    return sdkService.getConfig("ip");
                case SDK_AWS_ACCESS_KEY:
                    return sdkService.getConfig("AWSAccessKeyId");
                case SDK_AWS_SECRET_KEY:
                    return sdkService.getConfig("awsSecretKey");
                case SDK_UDS_ADDRESS:
                    return sdkService.getConfig("cloud_address");
                case SDK_UDS_PORT:
                    return sdkService.getConfig("cloud_port");
                case SDK_UDS_BUCKET_NAME:
                    return sdkService.getConfig("cloud_bucket_id");
                case SDK_ICE_TURN_ADDR:
                    return sdkService.getConfig("turn_addr");
                case SDK_ICE_TURN_PORT:
                    return sdkService.getConfig("turn_port");
                case SDK_ICE_TURN_USER:
                    return sdkService.getConfig("turn_user");
                case SDK_ICE_TURN_PWD:
                    return sdkService.getConfig("turn_pwd");
                default:
                    LogUtil.e(TAG, "getConfig undefined config key:" + key);
                    break;
            }
        }
        // 未知配置项
        LogUtil.e(TAG, "getConfig undefined config key:" + key);
        // Reached for unknown prefixes and for unmatched keys under a known prefix.
        return null;
    }

    /**
     * 设置配置项.
     *
     * <pre> {@code 配置项按场景前缀分为:
     *        "SDK"
     *
     *        InnerSysApi.setConfig(InnerSysApi.SDK_IP,"ip",0);
     *        }</pre>
     *
     * @param key   配置项名称
     * @param value 配置值
     * @param mode  配置索引
     */
    public static void setConfig(String key, String value, int mode) {
        // Only SDK keys are handled here. mode is passed to SdkService.setConfig unchanged, and
        // its meaning is left to that service.
        if (TextUtils.isEmpty(key)) {
            LogUtil.e(TAG, "setConfig key is NULL");
            return;
        }
        // 首先确定是何种服务配置项
        int underLineIndex = key.indexOf('_');
        // Only a missing underscore is rejected here. A key starting with '_' gives an empty
        // prefix, which fails the SDK check and is logged in the else branch.
        if (underLineIndex < 0) {
            // 不含下划线的配置项名不合法
            LogUtil.e(TAG, String.format(Locale.US, "setConfig unknown config key:%s, index:%s", key, mode));
            return;
        }

        String serviceType = key.substring(0, underLineIndex);

        if (SERVICE_SDK.equals(serviceType)) {
            // The lookup uses the Context saved by init, so init must come first for the service
            // to receive a non-null context.
            SdkService sdkService = SdkServiceManager.getInstance().getSdkService(mContext, 0);
            switch (key) {
                case SDK_IP:
                    // Each matched case returns right after forwarding. The log after the switch
                    // therefore runs only for SDK-prefixed keys that match no constant.
                    sdkService.setConfig("ip", value, mode);
                    return;
                case SDK_AWS_ACCESS_KEY:
                    sdkService.setConfig("AWSAccessKeyId", value, mode);
                    return;
                case SDK_AWS_SECRET_KEY:
                    sdkService.setConfig("awsSecretKey", value, mode);
                    return;
                case SDK_UDS_ADDRESS:
                    sdkService.setConfig("cloud_address", value, mode);
                    return;
                case SDK_UDS_PORT:
                    sdkService.setConfig("cloud_port", value, mode);
                    return;
                case SDK_UDS_BUCKET_NAME:
                    sdkService.setConfig("cloud_bucket_id", value, mode);
                    return;
                case SDK_ICE_TURN_ADDR:
                    sdkService.setConfig("turn_addr", value, mode);
                    return;
                case SDK_ICE_TURN_PORT:
                    sdkService.setConfig("turn_port", value, mode);
                    return;
                case SDK_ICE_TURN_USER:
                    sdkService.setConfig("turn_user", value, mode);
                    return;
                case SDK_ICE_TURN_PWD:
                    sdkService.setConfig("turn_pwd", value, mode);
                    return;
                default:
                    break;
            }
            LogUtil.e(TAG, String.format(Locale.getDefault(), "setConfig unknown config key:%s, index:%s", key, mode));
        } else {
            // 未知配置项
            LogUtil.e(TAG, String.format(Locale.US, "setConfig unknown config key:%s, index:%s", key, mode));
        }
    }

    /**
     * 获取文件SHA256校验码.
     *
     * @param filePath 文件路径
     * @return 校验码
     */
    public static String getSHA256CheckCode(String filePath) {
        // Pure delegation: the path is not checked here, and the result comes straight from
        // FileUtil.
        return FileUtil.getSHA256CheckCode(filePath);
    }

    /**
     * 获取SDK存储外部工作目录.
     *
     * @return SDK存储外部工作目录
     */
    public static String getExternalWorkDir() {
        // Concatenating with an empty string yields a String. If FileUtil returns null, the result
        // is the text "null" rather than null.
        return FileUtil.getExternalWorkDir() + "";
    }

    /**
     * 内部API周期清理指令，内部API全部资源置空，配套init一起使用
     *
     */
    public static void destroy() {
        LogUtil.d(TAG, "destroy invoked.....");
        // Only the Context is cleared, because the services are fetched per call and no reference
        // to them is kept here. Clearing it lets the next init store a new Context.
        mContext = null;
    }

}
