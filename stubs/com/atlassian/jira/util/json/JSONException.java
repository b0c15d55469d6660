/*
 * Stand-in for JIRA's JSON exception (JIRA is not available here): checked, as its callers catch it.
 */
package com.atlassian.jira.util.json;

public class JSONException extends Exception {
    public JSONException(Throwable cause) {
        super(cause.getMessage(), cause);
    }
}
