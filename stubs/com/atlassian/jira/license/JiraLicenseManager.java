/*
 * Stand-in for JIRA's licence manager (JIRA is not available here): it only tells this JIRA's server ID.
 */
package com.atlassian.jira.license;

public class JiraLicenseManager {
    private final String serverId;

    public JiraLicenseManager(String serverId) {
        this.serverId = serverId;
    }

    public String getServerId() {
        return serverId;
    }
}
