/*
 * Stand-in for an Application Link of JIRA's (JIRA is not available here): a remote application
 * reached over HTTP at its RPC URL.
 */
package com.atlassian.applinks.api;

import java.net.URI;

public class ApplicationLink {
    private final String name;
    private final ApplicationType type;
    private final URI rpcUrl;

    public ApplicationLink(String name, String typeKey, URI rpcUrl) {
        this.name = name;
        this.type = new ApplicationType(typeKey);
        this.rpcUrl = rpcUrl;
    }

    public String getName() {
        return name;
    }

    public ApplicationType getType() {
        return type;
    }

    public URI getRpcUrl() {
        return rpcUrl;
    }

    public URI getDisplayUrl() {
        return rpcUrl;
    }

    public ApplicationLinkRequestFactory createAuthenticatedRequestFactory() {
        return new ApplicationLinkRequestFactory(rpcUrl);
    }

    public ApplicationLinkRequestFactory createAuthenticatedRequestFactory(Class<?> providerClass) {
        return new ApplicationLinkRequestFactory(rpcUrl);
    }
}
