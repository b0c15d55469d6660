/*
 * Entity that pairs an application link id with a repository id, both stored as strings.
 */
package com.obsavan.entity;

import net.java.ao.Entity;

public interface DefaultRepo extends Entity
{
    String getAppLink();
    void setAppLink(String id);

    String getRepo();
    void setRepo(String id);
}
