/*
 * Stand-in for JIRA's exception for JQL that does not parse (JIRA is not available here).
 */
package com.atlassian.jira.jql.parser;

public class JqlParseException extends Exception {
}
