/*
 * Holds one command parameter as three strings: its name, its value and the name of its data type,
 * each with a plain getter and setter.
 */
package com.huawei.smarthome.service.base.db.bean;

import java.io.Serializable;

/**
 * A parameter of a command to a device service.
 */
public class ServiceCommandPara implements Serializable {
    private String paraName;
    /**
     * The value stays text whatever dataType holds; nothing here converts it.
     */
    private String value;
    private String dataType;

    public String getParaName() {
        return paraName;
    }

    public void setParaName(String paraName) {
        this.paraName = paraName;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getDataType() {
        return dataType;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }
}
