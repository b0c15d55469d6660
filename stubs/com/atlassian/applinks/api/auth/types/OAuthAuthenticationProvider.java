/*
 * Stand-in for JIRA's Application Links OAuth provider type (JIRA is not available here): it only names the provider.
 */
package com.atlassian.applinks.api.auth.types;

public interface OAuthAuthenticationProvider {
}
