/*
 * Stand-in for JIRA's Application Links exception for a link that needs the user's authorisation (JIRA is not available here).
 */
package com.atlassian.applinks.api;

public class CredentialsRequiredException extends Exception {
}
