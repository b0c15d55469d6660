/*
 * Stand-in for JIRA's SAL application properties (JIRA is not available here).
 */
package com.atlassian.sal.api;

public class ApplicationProperties {
    private final String baseUrl;
    private final String displayName;

    public ApplicationProperties(String baseUrl, String displayName) {
        this.baseUrl = baseUrl;
        this.displayName = displayName;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public String getDisplayName() {
        return displayName;
    }
}
