/*
 * Shows a JIRA web fragment only to a logged-in user while LicenseUtils.isValid accepts the
 * licence, which is the same test that gates AtlaSearchLinkFactory's links.
 */
package com.obsavan.web.links.condition;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.crowd.embedded.api.User;
import com.atlassian.jira.plugin.webfragment.conditions.AbstractJiraCondition;
import com.atlassian.jira.plugin.webfragment.model.JiraHelper;
import com.obsavan.licence.LicenseUtils;

public class AtlaSearchCondition extends AbstractJiraCondition {

   private final ActiveObjects ao;

   public AtlaSearchCondition(ActiveObjects ao) {
      this.ao = ao;
   }

   public boolean shouldDisplay(User user, JiraHelper jiraHelper) {
      return user != null && LicenseUtils.isValid(ao);
   }
}
