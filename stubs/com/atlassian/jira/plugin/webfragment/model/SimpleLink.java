/*
 * Stand-in for JIRA's web-fragment link (JIRA is not available here).
 */
package com.atlassian.jira.plugin.webfragment.model;

public interface SimpleLink {
    String getLabel();

    String getUrl();
}
