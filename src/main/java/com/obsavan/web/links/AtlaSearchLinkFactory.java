/*
 * Builds JIRA web links, one per registered application link whose RPC URL matches a URL saved
 * through PropertyUtil. Links appear only for a logged-in user while the licence check passes.
 * Each link points at the AppSearch action and names the application link it searches.
 */
package com.obsavan.web.links;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.applinks.api.ApplicationLink;
import com.atlassian.applinks.api.ApplicationLinkService;
import com.atlassian.crowd.embedded.api.User;
import com.atlassian.jira.plugin.webfragment.SimpleLinkFactory;
import com.atlassian.jira.plugin.webfragment.descriptors.SimpleLinkFactoryModuleDescriptor;
import com.atlassian.jira.plugin.webfragment.model.SimpleLink;
import com.atlassian.jira.plugin.webfragment.model.SimpleLinkImpl;
import com.atlassian.sal.api.ApplicationProperties;
import com.obsavan.licence.LicenseUtils;
import com.obsavan.util.PropertyUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AtlaSearchLinkFactory implements SimpleLinkFactory {

   private final ActiveObjects ao;
   private final ApplicationLinkService applicationLinkService;
   private final ApplicationProperties applicationProperties;

   public AtlaSearchLinkFactory(ActiveObjects ao, ApplicationLinkService applicationLinkService,
                                ApplicationProperties applicationProperties) {
      this.ao = ao;
      this.applicationLinkService = applicationLinkService;
      this.applicationProperties = applicationProperties;
   }

   /**
    * Returns an empty list when the user is null or the licence is invalid. Matching compares each
    * RPC URL's string form with the saved strings exactly, so a saved URL that differs by a
    * trailing slash selects nothing.
    */
   public List<SimpleLink> getLinks(User user, Map<String, Object> params) {
      List<SimpleLink> simpleLinks = new ArrayList<SimpleLink>();
      if (user != null && LicenseUtils.isValid(ao)) {
         List<String> linkURLs = PropertyUtil.getAppLinks(ao);
         List<ApplicationLink> appLinks = new ArrayList<ApplicationLink>();
         Iterable<ApplicationLink> links = applicationLinkService.getApplicationLinks();
         for (ApplicationLink applicationLink : links) {
            if (linkURLs.contains(applicationLink.getRpcUrl().toString())) {
               appLinks.add(applicationLink);
            }
         }
         for (ApplicationLink appLink : appLinks) {
            // The link's name fills the first two arguments and its display URL the third. The
            // target is the base URL plus "/secure/AppSearch!default.jspa?name=" plus the name,
            // e.g. name "Wiki" ends in "?name=Wiki".
            simpleLinks.add(new SimpleLinkImpl(
                    appLink.getName(), appLink.getName(), appLink.getDisplayUrl().toString(), null, null,
                    applicationProperties.getBaseUrl() + "/secure/AppSearch!default.jspa?name=" + appLink.getName(), null
            ));

         }
      }
      return simpleLinks;
   }

   /**
    * Nothing to initialise; all state comes through the constructor.
    */
   public void init(SimpleLinkFactoryModuleDescriptor descriptor) {
   }
}
