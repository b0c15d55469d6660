/*
 * Active Objects entity that stores one application link id as a string per row.
 */
package com.obsavan.entity;

import net.java.ao.Entity;

public interface AppLinks extends Entity
{
    String getAppLink();
    void setAppLink(String id);
}
