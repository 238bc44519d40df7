package com.huawei.smarthome.service.base.proxy.itf;

/**
 * The user service as the API layer sees it through ProxyManager slot 4.
 */
public interface UserServiceProxy {
    /**
     * The logged-in account, empty when no one is logged in.
     */
    String getCurrentUserAccount();

    /**
     * The account as the cloud keeps it.
     */
    String getAdjustedAccount(String account);
}
