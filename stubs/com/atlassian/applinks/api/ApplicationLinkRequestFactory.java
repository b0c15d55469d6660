/*
 * Stand-in for JIRA's Application Links request factory (JIRA is not available here).
 * No authorisation is negotiated: requests go straight to the link's RPC URL.
 */
package com.atlassian.applinks.api;

import com.atlassian.sal.api.net.Request;

import java.net.URI;

public class ApplicationLinkRequestFactory {
    private final URI rpcUrl;

    public ApplicationLinkRequestFactory(URI rpcUrl) {
        this.rpcUrl = rpcUrl;
    }

    /**
     * Never throws for credentials, unlike Application Links.
     */
    public ApplicationLinkRequest createRequest(Request.MethodType methodType, String url) throws CredentialsRequiredException {
        return new ApplicationLinkRequest(methodType, rpcUrl + url);
    }

    public URI getAuthorisationURI(URI callback) {
        return rpcUrl;
    }

    public URI getAuthorisationURI() {
        return rpcUrl;
    }
}
