/*
 * Wraps a list of Repository; the class has only a getter, and nothing in it assigns the list.
 */
package com.obsavan.bean.fisheye.xstream;

import java.util.List;

public class RepositoryList {
    private List<Repository> repositories;

    public List<Repository> getRepositories() {
        return repositories;
    }
}
