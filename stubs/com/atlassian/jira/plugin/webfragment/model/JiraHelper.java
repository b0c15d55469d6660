/*
 * Stand-in for JIRA's helper handed to web-fragment conditions (JIRA is not available here).
 */
package com.atlassian.jira.plugin.webfragment.model;

public class JiraHelper {
}
