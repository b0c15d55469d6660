/*
 * Checks what happens without a verified Atla-Search licence: installing a made-up file or posting
 * no file, searching and showing links with nothing installed, and keeping preferences in the
 * PropertySet. Each test builds a fresh database and registers components in setUp. The install
 * tests place the posted form in WebWork's context before the action is built, because the action
 * reads its upload from there.
 */
package com.obsavan.licence;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.applinks.api.ApplicationLink;
import com.atlassian.applinks.api.ApplicationLinkService;
import com.atlassian.crowd.embedded.api.User;
import com.atlassian.jira.bc.issue.search.SearchService;
import com.atlassian.jira.license.JiraLicenseManager;
import com.atlassian.jira.plugin.webfragment.model.JiraHelper;
import com.atlassian.plugin.webresource.WebResourceManager;
import com.atlassian.sal.api.ApplicationProperties;
import com.obsavan.TestHost;
import com.obsavan.bean.Application;
import com.obsavan.jira.webwork.AtlaSearch;
import com.obsavan.jira.webwork.ConfigureAtlaSearch;
import com.obsavan.util.PropertyUtil;
import com.obsavan.web.links.AtlaSearchLinkFactory;
import com.obsavan.web.links.condition.AtlaSearchCondition;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.prefs.Preferences;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class LicenceTest {
    private ActiveObjects ao;

    @Before
    public void setUp() {
        TestHost.registerComponents(new SearchService(Collections.emptyList()));
        ao = TestHost.activeObjects();
    }

    private ConfigureAtlaSearch configureAction() {
        return new ConfigureAtlaSearch(new WebResourceManager(), new ApplicationLinkService(Collections.<ApplicationLink>emptyList()),
                ao, new JiraLicenseManager("TEST-SERVER-ID"));
    }

    @Test
    public void madeUpLicenceIsRefused() throws Exception {
        // A file part named licenseFile whose text is not a licence, so verification must refuse
        // it.
        TestHost.postMultipart("licenseFile", "atla-search.lic", "not a licence");
        ConfigureAtlaSearch action = configureAction();
        action.setCommand("install");

        // A refused licence still gives success; the refusal shows only as null content and
        // isValid returning false.
        assertEquals("success", action.execute());
        assertNull(action.getLicenseContent());
        assertFalse(LicenseUtils.isValid(ao));
    }

    @Test
    public void installWithoutFileIsAnError() throws Exception {
        // A plain field with no file part, so the install command finds no licence file.
        TestHost.postMultipart("note", null, "no file");
        ConfigureAtlaSearch action = configureAction();
        action.setCommand("install");

        assertEquals("error", action.execute());
        assertEquals(Arrays.asList("License file Required!"), action.getErrorMessages());
    }

    @Test
    public void withoutLicenceNothingIsSearchedNorShown() throws Exception {
        // A remote JIRA with no answers mapped: any request would be recorded and get a 404.
        TestHost jira = new TestHost();
        try {
            ApplicationLink link = jira.link("Remote JIRA", "applinks.jira");
            ApplicationLinkService linkService = new ApplicationLinkService(Arrays.asList(link));
            ApplicationProperties properties = new ApplicationProperties("http://jira", "This JIRA");
            // The remote JIRA is saved as a selected link, so only the missing licence can explain
            // why it is not searched.
            PropertyUtil.saveAppLinks(Arrays.asList(link.getRpcUrl().toString()), ao);
            PropertyUtil.saveConfigData("50", "50", "Yes", ao);
            AtlaSearch action = new AtlaSearch(new WebResourceManager(), linkService, properties, ao);
            action.setSearchQuery("budget");

            assertEquals("success", action.execute());
            // Both applications are still listed, this JIRA first under its application name and
            // then the linked one.
            assertEquals(2, action.getApps().size());
            assertEquals("This JIRA", action.getApps().get(0).getName());
            assertEquals("Remote JIRA", action.getApps().get(1).getName());
            for (Application app : action.getApps()) {
                // No application has results, including this JIRA.
                assertNull(action.getResults(app));
            }
            // The remote host received nothing, so the licence check comes before any HTTP call.
            assertTrue(jira.requests.isEmpty());
            // Without a licence the web item condition hides the entry and the link factory offers
            // no links.
            assertFalse(new AtlaSearchCondition(ao).shouldDisplay(new User(), new JiraHelper()));
            assertTrue(new AtlaSearchLinkFactory(ao, linkService, properties).getLinks(new User(), new HashMap<String, Object>()).isEmpty());
        } finally {
            jira.close();
        }
    }

    @Test
    public void preferencesAreKeptInThePropertySet() {
        // The value is written through one JIRAPreferences instance and read through a new one.
        Preferences written = new JIRAPreferences().nodeForPackage(LicenceTest.class);
        written.put("licence", "kept");

        // Reading it back through a separate instance shows the node is backed by shared storage,
        // not by the instance.
        assertEquals("kept", new JIRAPreferences().nodeForPackage(LicenceTest.class).get("licence", null));
    }
}
