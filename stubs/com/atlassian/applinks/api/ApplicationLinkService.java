/*
 * Stand-in for JIRA's Application Links service (JIRA is not available here): it holds the links it is given.
 */
package com.atlassian.applinks.api;

import java.util.List;

public class ApplicationLinkService {
    private final List<ApplicationLink> applicationLinks;

    public ApplicationLinkService(List<ApplicationLink> applicationLinks) {
        this.applicationLinks = applicationLinks;
    }

    public Iterable<ApplicationLink> getApplicationLinks() {
        return applicationLinks;
    }
}
