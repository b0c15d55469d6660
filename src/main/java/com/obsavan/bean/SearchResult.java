/*
 * Mutable holder for one page of search results: the result objects plus total, start and page
 * size, each kept as a string exactly as set.
 */
package com.obsavan.bean;

import java.util.List;

public class SearchResult {
    /**
     * The element type is Object, so any result bean, such as the JIRA or Crucible ones, fits in
     * the list.
     */
    private List<Object> results;
    private String total;
    private String startAt;
    private String maxResults;

    public List<Object> getResults() {
        return results;
    }

    public void setResults(List<Object> results) {
        this.results = results;
    }

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public String getStartAt() {
        return startAt;
    }

    public void setStartAt(String startAt) {
        this.startAt = startAt;
    }

    public String getMaxResults() {
        return maxResults;
    }

    public void setMaxResults(String maxResults) {
        this.maxResults = maxResults;
    }
}
