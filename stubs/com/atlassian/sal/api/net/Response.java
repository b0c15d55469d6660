/*
 * Stand-in for JIRA's SAL response (JIRA is not available here).
 */
package com.atlassian.sal.api.net;

public class Response {
    private final String statusText;
    private final String body;

    public Response(String statusText, String body) {
        this.statusText = statusText;
        this.body = body;
    }

    public String getResponseBodyAsString() throws ResponseException {
        return body;
    }

    public String getStatusText() {
        return statusText;
    }
}
