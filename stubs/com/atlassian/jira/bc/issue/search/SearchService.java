/*
 * Stand-in for JIRA's issue search (JIRA is not available here): it returns the issues it holds, paged, with their total.
 */
package com.atlassian.jira.bc.issue.search;

import com.atlassian.crowd.embedded.api.User;
import com.atlassian.jira.issue.search.SearchException;
import com.atlassian.jira.issue.search.SearchResults;
import com.atlassian.jira.web.bean.PagerFilter;
import com.atlassian.query.Query;

import java.util.List;

public class SearchService {
    private final List<?> issues;

    public SearchService(List<?> issues) {
        this.issues = issues;
    }

    public SearchResults search(User searcher, Query query, PagerFilter pager) throws SearchException {
        int start = Math.min(pager.getStart(), issues.size());
        int end = Math.min(start + pager.getMax(), issues.size());
        return new SearchResults(issues.subList(start, end), issues.size());
    }
}
