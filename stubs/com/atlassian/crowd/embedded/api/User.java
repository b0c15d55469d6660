/*
 * Stand-in for JIRA's user (JIRA is not available here): the plug-in only hands it on.
 */
package com.atlassian.crowd.embedded.api;

public class User {
}
