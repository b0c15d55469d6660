/*
 * Stand-in for JIRA's pager of search results (JIRA is not available here).
 */
package com.atlassian.jira.web.bean;

public class PagerFilter {
    private final int start;
    private final int max;

    private PagerFilter(int start, int max) {
        this.start = start;
        this.max = max;
    }

    /** The page of {@code max} results that holds the result at {@code index}. */
    public static PagerFilter newPageAlignedFilter(int index, int max) {
        return new PagerFilter(max > 0 ? index - index % max : index, max);
    }

    public int getStart() {
        return start;
    }

    public int getMax() {
        return max;
    }
}
