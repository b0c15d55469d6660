/*
 * Stand-in for JIRA's SAL exception for a request that failed (JIRA is not available here).
 */
package com.atlassian.sal.api.net;

public class ResponseException extends Exception {
    public ResponseException(Throwable cause) {
        super(cause);
    }
}
