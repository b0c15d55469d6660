/*
 * Entity that stores a query settings string alongside an application type string.
 */
package com.obsavan.entity;

import net.java.ao.Entity;

public interface QueryDefaults extends Entity
{
    String getAppType();
    void setAppType(String id);

    String getQuerySettings();
    void setQuerySettings(String id);
}
