/*
 * Stand-in for JIRA's parsed query (JIRA is not available here): it keeps the JQL text.
 */
package com.atlassian.query;

public class Query {
    private final String queryString;

    public Query(String queryString) {
        this.queryString = queryString;
    }

    public String getQueryString() {
        return queryString;
    }
}
