/*
 * Active Objects entity holding three search settings as strings: results per page, maximum
 * results and search-local. Callers must parse any numbers or flags themselves.
 */
package com.obsavan.entity;

import net.java.ao.Entity;

public interface ConfigData extends Entity
{
    public String getResultsPerPage();
    public void setResultsPerPage(String resultsPerPage);

    public String getMaxResults();
    public void setMaxResults(String maxResults);

    public String getSearchLocal();
    public void setSearchLocal(String searchLocal);
}
