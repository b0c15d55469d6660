/*
 * Drives the three WebWork actions for configuration, the global search form and the
 * per-application search form, against a fresh database and a loopback host that answers FishEye's
 * repository list. Tests read back what was stored through PropertyUtil, or what the action
 * exposes after execute, so they cover both the saving path and the reading path. setUp registers
 * the components before any action is built, and tearDown stops the host.
 */
package com.obsavan.jira.webwork;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.applinks.api.ApplicationLink;
import com.atlassian.applinks.api.ApplicationLinkService;
import com.atlassian.jira.bc.issue.search.SearchService;
import com.atlassian.jira.license.JiraLicenseManager;
import com.atlassian.plugin.webresource.WebResourceManager;
import com.atlassian.sal.api.ApplicationProperties;
import com.obsavan.TestHost;
import com.obsavan.util.PropertyUtil;

import java.util.Arrays;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ActionsTest {
    /**
     * Two repositories, core then docs; the search form tests expect the names in this order.
     */
    private static final String REPOSITORIES = "<repositoryList>"
            + "<repository name=\"core\" repositoryState=\"RUNNING\" finishedFullSlurp=\"true\" enabled=\"true\"/>"
            + "<repository name=\"docs\" repositoryState=\"RUNNING\" finishedFullSlurp=\"true\" enabled=\"true\"/>"
            + "</repositoryList>";

    private TestHost fisheye;
    private ApplicationLink fisheyeLink;
    private String fisheyeUrl;
    private ActiveObjects ao;
    private ApplicationLinkService linkService;

    @Before
    public void setUp() throws Exception {
        // Registering again in every test keeps one test's components from reaching the next.
        TestHost.registerComponents(new SearchService(Collections.emptyList()));
        fisheye = new TestHost().answer("/rest-service-fe/repositories-v1", REPOSITORIES);
        fisheyeLink = fisheye.link("Code", "applinks.fecru");
        fisheyeUrl = fisheyeLink.getRpcUrl().toString();
        // A new database per test means every PropertyUtil read starts from the defaults unless
        // the test saved something first.
        ao = TestHost.activeObjects();
        // The link service knows only the FishEye link, so other URLs or names given to the
        // actions match no link.
        linkService = new ApplicationLinkService(Arrays.asList(fisheyeLink));
    }

    @After
    public void tearDown() {
        fisheye.close();
    }

    private ConfigureAtlaSearch configure(String... selectedApps) {
        // Selected applications are given by RPC URL, and both query templates carry the
        // %queryString% placeholder that searches fill in later.
        ConfigureAtlaSearch action = new ConfigureAtlaSearch(new WebResourceManager(), linkService, ao, new JiraLicenseManager("TEST-SERVER-ID"));
        action.setSelectedApps(selectedApps);
        action.setJiraQuery("text ~ \"%queryString%\"");
        action.setFishQuery("select revisions where comment matches \"%queryString%\"");
        return action;
    }

    @Test
    public void adminSettingsAreSaved() throws Exception {
        ConfigureAtlaSearch action = configure(fisheyeUrl);
        // A default repository is sent as URL--name; the test expects the action to store docs
        // under fisheyeUrl.
        action.setDefaultRepos(new String[] {fisheyeUrl + "--docs"});
        // The two content types are expected back joined by a comma, as page,blogpost.
        action.setConfTypes(new String[] {"page", "blogpost"});
        action.setResultsPerPage("25");
        action.setMaxResults("100");
        // The form value on is expected to be stored as Yes.
        action.setSearchLocal("on");

        assertEquals("success", action.execute());
        assertEquals(Arrays.asList(fisheyeUrl), PropertyUtil.getAppLinks(ao));
        assertEquals("docs", PropertyUtil.getDefaultRepo(fisheyeUrl, ao));
        assertEquals("text ~ \"%queryString%\"", PropertyUtil.getQueryDefault("jira", ao));
        assertEquals("page,blogpost", PropertyUtil.getQueryDefault("confluence", ao));
        assertEquals("select revisions where comment matches \"%queryString%\"", PropertyUtil.getQueryDefault("fisheye", ao));
        assertEquals("25", PropertyUtil.getResultsPerPage(ao));
        assertEquals("100", PropertyUtil.getMaxResults(ao));
        assertEquals("Yes", PropertyUtil.getSearchLocal(ao));
    }

    @Test
    public void liteLicenceSavesNoneOfTwoApplications() throws Exception {
        // Saving a link first shows what execute does to settings already stored.
        PropertyUtil.saveAppLinks(Arrays.asList(fisheyeUrl), ao);
        // The second URL points at port 1 and is not in the link service, so two applications are
        // selected.
        ConfigureAtlaSearch action = configure(fisheyeUrl, "http://127.0.0.1:1/wiki");

        assertEquals("success", action.execute());
        // No licence is installed here, so the action returns success but records the Lite error
        // for two applications.
        assertEquals(Arrays.asList("Only one application can be selected with Atla-Search Lite license"), action.getErrorMessages());
        // The list saved before execute is expected to end up empty, not kept.
        assertTrue(PropertyUtil.getAppLinks(ao).isEmpty());
        // The JIRA query stays at its summary-based default rather than the text ~ template set in
        // configure.
        assertTrue(PropertyUtil.getQueryDefault("jira", ao).startsWith("summary ~"));
    }

    @Test
    public void searchFormListsFisheyeRepositoriesAndDefault() throws Exception {
        PropertyUtil.saveAppLinks(Arrays.asList(fisheyeUrl), ao);
        // The default repository is stored under the link's URL, which is how the form looks it up
        // for fisheyeLink.
        PropertyUtil.saveDefaultRepo(fisheyeUrl, "docs", ao);
        AtlaSearch action = new AtlaSearch(new WebResourceManager(), linkService, new ApplicationProperties("http://jira", "JIRA"), ao);
        // The default command only prepares the form, so execute answers input rather than
        // success.
        action.setCommand("default");

        assertEquals("input", action.execute());
        assertEquals(Arrays.asList(fisheyeLink), action.getFisheyeLinks());
        // Repository names come from the loopback host's repositoryList answer, in the order
        // served.
        assertEquals(Arrays.asList("core", "docs"), action.getFisheyeReposForApp(fisheyeLink));
        assertEquals("docs", action.getDefaultRepoMap().get(fisheyeLink));
    }

    @Test
    public void appSearchFormGivesRepositoriesAndDefault() throws Exception {
        // No application links are saved here; AppSearch finds the link by the name Code alone.
        PropertyUtil.saveDefaultRepo(fisheyeUrl, "docs", ao);
        AppSearch action = new AppSearch(linkService, new WebResourceManager(), ao, new ApplicationProperties("http://jira", "JIRA"));
        action.setName("Code");
        action.setCommand("default");

        assertEquals("input", action.execute());
        assertEquals(Arrays.asList("core", "docs"), action.getRepos());
        assertEquals("docs", action.getDefaultRepo());
    }

    @Test
    public void appSearchRefusesAnUnknownApplication() throws Exception {
        AppSearch action = new AppSearch(linkService, new WebResourceManager(), ao, new ApplicationProperties("http://jira", "JIRA"));
        action.setName("Nope");
        action.setCommand("default");

        // An unknown name gives input plus an error message.
        assertEquals("input", action.execute());
        assertEquals(Arrays.asList("Selected Application Link is not valid!"), action.getErrorMessages());
        // A second action with no command set must give the same result and message.
        AppSearch search = new AppSearch(linkService, new WebResourceManager(), ao, new ApplicationProperties("http://jira", "JIRA"));
        search.setName("Nope");
        assertEquals("input", search.execute());
        assertEquals(Arrays.asList("Selected Application Link is not valid!"), search.getErrorMessages());
    }

    @Test
    public void settingsDefaultWhenNothingIsSaved() {
        // With nothing saved, each key falls back to a built-in default; the JIRA one searches
        // summary for the placeholder.
        assertTrue(PropertyUtil.getQueryDefault("jira", ao).contains("summary ~ \"%queryString%\""));
        assertEquals("userinfo,page,comment,blogpost,attachment", PropertyUtil.getQueryDefault("confluence", ao));
        assertTrue(PropertyUtil.getQueryDefault("fisheye", ao).startsWith("select revisions from dir /"));
        // Crucible's default is the empty string, not null.
        assertEquals("", PropertyUtil.getQueryDefault("crucible", ao));
        assertEquals("50", PropertyUtil.getResultsPerPage(ao));
        assertEquals("50", PropertyUtil.getMaxResults(ao));
        // Search-local defaults to No, and both page sizes default to 50.
        assertEquals("No", PropertyUtil.getSearchLocal(ao));
    }
}
