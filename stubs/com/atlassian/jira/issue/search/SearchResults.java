/*
 * Stand-in for JIRA's issue search results (JIRA is not available here).
 */
package com.atlassian.jira.issue.search;

import java.util.List;

public class SearchResults {
    private final List<?> issues;
    private final int total;

    public SearchResults(List<?> issues, int total) {
        this.issues = issues;
        this.total = total;
    }

    public List<?> getIssues() {
        return issues;
    }

    public int getTotal() {
        return total;
    }
}
