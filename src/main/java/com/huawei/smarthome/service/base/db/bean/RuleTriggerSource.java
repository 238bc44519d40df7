package com.huawei.smarthome.service.base.db.bean;

import java.io.Serializable;

/**
 * A source that can trigger a rule; rules carry it as it is.
 */
public class RuleTriggerSource implements Serializable {
}
