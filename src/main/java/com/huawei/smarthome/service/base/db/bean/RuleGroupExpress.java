package com.huawei.smarthome.service.base.db.bean;

import java.io.Serializable;

/**
 * How the conditions of a rule group combine; rules carry it as it is.
 */
public class RuleGroupExpress implements Serializable {
}
