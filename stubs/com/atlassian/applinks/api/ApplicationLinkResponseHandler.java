/*
 * Stand-in for JIRA's Application Links response handler (JIRA is not available here).
 */
package com.atlassian.applinks.api;

import com.atlassian.sal.api.net.Response;
import com.atlassian.sal.api.net.ResponseException;

public interface ApplicationLinkResponseHandler<R> {
    R handle(Response response) throws ResponseException;

    R credentialsRequired(Response response) throws ResponseException;
}
