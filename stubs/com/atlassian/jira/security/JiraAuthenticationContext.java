/*
 * Stand-in for JIRA's authentication context (JIRA is not available here): the user the host has logged in.
 */
package com.atlassian.jira.security;

import com.atlassian.crowd.embedded.api.User;

public class JiraAuthenticationContext {
    private final User loggedInUser;

    public JiraAuthenticationContext(User loggedInUser) {
        this.loggedInUser = loggedInUser;
    }

    public User getLoggedInUser() {
        return loggedInUser;
    }
}
