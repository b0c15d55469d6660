/*
 * Stand-in for JIRA's web-fragment link (JIRA is not available here).
 */
package com.atlassian.jira.plugin.webfragment.model;

public class SimpleLinkImpl implements SimpleLink {
    private final String label;
    private final String url;

    public SimpleLinkImpl(String id, String label, String title, String iconUrl, String style, String url, String accessKey) {
        this.label = label;
        this.url = url;
    }

    public String getLabel() {
        return label;
    }

    public String getUrl() {
        return url;
    }
}
