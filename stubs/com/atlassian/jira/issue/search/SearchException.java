/*
 * Stand-in for JIRA's exception for a failed issue search (JIRA is not available here).
 */
package com.atlassian.jira.issue.search;

public class SearchException extends Exception {
}
