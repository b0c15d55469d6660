/*
 * Stand-in for JIRA's web resource manager (JIRA is not available here): putting a resource into the page is the host's part.
 */
package com.atlassian.plugin.webresource;

public class WebResourceManager {
    public void requireResource(String moduleCompleteKey) {
    }
}
