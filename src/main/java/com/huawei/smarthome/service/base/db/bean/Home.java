package com.huawei.smarthome.service.base.db.bean;

import java.io.Serializable;

/**
 * A home of the logged-in user.
 */
public class Home implements Serializable {
}
