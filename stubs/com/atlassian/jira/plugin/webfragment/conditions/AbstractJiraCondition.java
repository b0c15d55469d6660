/*
 * Stand-in for JIRA's base class of web-fragment conditions (JIRA is not available here).
 */
package com.atlassian.jira.plugin.webfragment.conditions;

import com.atlassian.crowd.embedded.api.User;
import com.atlassian.jira.plugin.webfragment.model.JiraHelper;

public abstract class AbstractJiraCondition {
    public abstract boolean shouldDisplay(User user, JiraHelper jiraHelper);
}
