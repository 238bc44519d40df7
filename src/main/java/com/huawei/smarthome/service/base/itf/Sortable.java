package com.huawei.smarthome.service.base.itf;

/**
 * An item whose place in its list the user can choose; the base service keeps the places.
 */
public interface Sortable {
    /**
     * What tells the item apart from the others of its kind.
     */
    String getSortUniqueKey();

    /**
     * Set by the base service from its kept places; items new to it come after the others.
     */
    int getSortNumber();

    void setSortNumber(int sortNumber);
}
