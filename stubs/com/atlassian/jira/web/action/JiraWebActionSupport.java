/*
 * Stand-in for JIRA's base class of WebWork actions (JIRA is not available here):
 * webwork's ActionSupport, which runs an action's !command and doExecute.
 */
package com.atlassian.jira.web.action;

import webwork.action.ActionSupport;
import webwork.action.CommandDriven;

public class JiraWebActionSupport extends ActionSupport implements CommandDriven {
}
