/*
 * Runs each searcher against a loopback host that answers one fixed JSON or XML body per path.
 * Tests check both the decoded query string the searcher sent and how the answer becomes result
 * beans, whose links are built from the link's RPC URL. SearchFactory tests cover the combined
 * FishEye/Crucible searcher and this JIRA's own searcher, which has no link and queries the
 * registered SearchService. The last tests cover answers that cannot be parsed, a missing
 * repository and a link that demands credentials.
 */
package com.obsavan.searcher;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.applinks.api.ApplicationLink;
import com.atlassian.applinks.api.ApplicationLinkRequest;
import com.atlassian.applinks.api.ApplicationLinkRequestFactory;
import com.atlassian.applinks.api.CredentialsRequiredException;
import com.atlassian.crowd.embedded.api.User;
import com.atlassian.jira.bc.issue.search.SearchService;
import com.atlassian.jira.issue.search.SearchException;
import com.atlassian.jira.issue.search.SearchResults;
import com.atlassian.jira.web.bean.PagerFilter;
import com.atlassian.query.Query;
import com.atlassian.sal.api.net.Request;
import com.obsavan.TestHost;
import com.obsavan.bean.Link;
import com.obsavan.bean.SearchResult;
import com.obsavan.bean.confluence.ConfluenceSearchResult;
import com.obsavan.bean.crucible.CrucibleSearchResult;
import com.obsavan.bean.fisheye.FisheyeSearchResult;
import com.obsavan.bean.jira.JIRASearchResult;
import com.obsavan.searcher.impl.ConfluenceSearcher;
import com.obsavan.searcher.impl.CrucibleSearcher;
import com.obsavan.searcher.impl.FisheyeSearcher;
import com.obsavan.searcher.impl.JIRASearcher;
import com.obsavan.util.PropertyUtil;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class SearchersTest {
    /**
     * The total is 7 while only two issues are listed, so the searcher must take the total field,
     * not count the list. The second issue has a null reporter and assignee.
     */
    private static final String ISSUES = "{\"total\": 7, \"issues\": [{\"key\": \"DEV-1\", \"fields\": {\"summary\": \"Budget plan\","
            + " \"reporter\": {\"name\": \"ann\", \"displayName\": \"Ann\"}, \"assignee\": {\"name\": \"bob\", \"displayName\": \"Bob\"},"
            + " \"status\": {\"name\": \"Open\"}, \"priority\": {\"name\": \"Major\"}}}, {\"key\": \"DEV-2\", \"fields\": {\"summary\": \"Budget\","
            + " \"reporter\": null, \"assignee\": null, \"status\": {\"name\": \"Open\"}, \"priority\": {\"name\": \"Minor\"}}}]}";
    /**
     * The page comes before the blogpost here, to show the searcher reorders them. The blogpost
     * has no creator or space.
     */
    private static final String PAGES = "{\"totalSize\": 2, \"result\": ["
            + "{\"type\": \"page\", \"title\": \"Budget\", \"link\": [{\"type\": \"text/html\", \"href\": \"http://wiki/budget\"}],"
            + " \"creator\": {\"name\": \"ann\", \"displayName\": \"Ann\"}, \"createdDate\": {\"friendly\": \"Jan 2\"},"
            + " \"space\": {\"name\": \"Finance\", \"key\": \"FIN\"}},"
            + "{\"type\": \"blogpost\", \"title\": \"Budget news\", \"link\": [{\"type\": \"text/html\", \"href\": \"http://wiki/news\"}],"
            + " \"createdDate\": {\"friendly\": \"Jan 3\"}}]}";
    /**
     * One heading row of three columns and one data row.
     */
    private static final String ROWS = "<tabularQueryResult><headings><heading>path</heading><heading>author</heading>"
            + "<heading>csid</heading></headings><row><item>src/Budget.java</item><item>ann</item><item>42</item></row></tabularQueryResult>";
    /**
     * The second review has no moderator and no due date.
     */
    private static final String REVIEWS = "<reviews><reviewData><author><displayName>Ann</displayName><userName>ann</userName></author>"
            + "<createDate>2026-01-02</createDate><dueDate>2026-02-01</dueDate><moderator><displayName>Bob</displayName>"
            + "<userName>bob</userName></moderator><name>Budget review</name><permaId><id>CR-7</id></permaId><state>Review</state>"
            + "</reviewData><reviewData><author><displayName>Ann</displayName><userName>ann</userName></author>"
            + "<createDate>2026-01-03</createDate><name>Budget draft</name><permaId><id>CR-8</id></permaId><state>Draft</state>"
            + "</reviewData></reviews>";

    private TestHost remote;
    private String rpcUrl;
    private ActiveObjects ao;

    @Before
    public void setUp() throws Exception {
        TestHost.registerComponents(new SearchService(Collections.emptyList()));
        // A new host per test, so requests holds only this test's traffic.
        remote = new TestHost();
        ao = TestHost.activeObjects();
    }

    @After
    public void tearDown() {
        remote.close();
    }

    private ApplicationLink link(String typeKey) {
        // Every call makes a new link to the same server and overwrites rpcUrl, which the expected
        // links are built from.
        ApplicationLink link = remote.link("Remote", typeKey);
        rpcUrl = link.getRpcUrl().toString();
        return link;
    }

    private String lastRequest() throws Exception {
        // Decodes the query of the latest request; with no request recorded the index is -1 and
        // the call throws.
        return URLDecoder.decode(remote.requests.get(remote.requests.size() - 1).getRawQuery(), "UTF-8");
    }

    private static void assertLink(String label, String url, Link link) {
        assertEquals(label, link.getLabel());
        assertEquals(url, link.getUrl());
    }

    @Test
    public void jiraSearchBuildsJqlFromDefaultAndReadsIssues() throws Exception {
        remote.answer("/rest/api/2/search", ISSUES);
        // The saved JIRA template, with %queryString% to be replaced by the search text.
        PropertyUtil.saveQueryDefault("jira", "text ~ \"%queryString%\"", ao);

        // Arguments run search text, link, repository (none), start 0, page size 25, database and
        // a flag.
        SearchResult result = new JIRASearcher().getSearchResults("budget", link("applinks.jira"), null, "0", "25", ao, true);

        // The placeholder is replaced by budget, and jql is the first parameter, followed by
        // others.
        assertTrue(lastRequest().startsWith("jql=text ~ \"budget\"&"));
        // The total comes back as the string 7, from the total field, not the two issues read.
        assertEquals("7", result.getTotal());
        JIRASearchResult issue = (JIRASearchResult) result.getResults().get(0);
        // Issue keys link to /browse/KEY under the remote RPC URL.
        assertLink("DEV-1", rpcUrl + "/browse/DEV-1", issue.getKey());
        assertEquals("Budget plan", issue.getSummary());
        // People link to their profile page by user name and show their display name.
        assertLink("Ann", rpcUrl + "/secure/ViewProfile.jspa?name=ann", issue.getReporter());
        assertLink("Bob", rpcUrl + "/secure/ViewProfile.jspa?name=bob", issue.getAssignee());
        assertEquals("Open", issue.getStatus());
        assertEquals("Major", issue.getPriority());
        JIRASearchResult unassigned = (JIRASearchResult) result.getResults().get(1);
        // A null reporter or assignee gives a null link, not an empty one.
        assertNull(unassigned.getReporter());
        assertNull(unassigned.getAssignee());
    }

    @Test
    public void confluenceSearchUsesSavedTypesAndSortsByType() throws Exception {
        remote.answer("/rest/prototype/1/search", PAGES);
        PropertyUtil.saveQueryDefault("confluence", "page,blogpost", ao);

        SearchResult result = new ConfluenceSearcher().getSearchResults("budget", link("applinks.confluence"), null, "0", "25", ao, true);

        // The saved types are passed unchanged as the type parameter, between other parameters.
        assertTrue(lastRequest().contains("&type=page,blogpost&"));
        assertEquals("2", result.getTotal());
        // The blogpost comes first although it was second in the answer: the results are ordered
        // by type, and blogpost sorts before page.
        ConfluenceSearchResult blogpost = (ConfluenceSearchResult) result.getResults().get(0);
        ConfluenceSearchResult page = (ConfluenceSearchResult) result.getResults().get(1);
        assertEquals("blogpost", blogpost.getType());
        // The title links to the html href from the answer, not to a URL built from rpcUrl.
        assertLink("Budget", "http://wiki/budget", page.getTitle());
        // Spaces link to /display/KEY and creators to /display/~name.
        assertLink("Finance", rpcUrl + "/display/FIN", page.getSpace());
        assertLink("Ann", rpcUrl + "/display/~ann", page.getCreator());
        assertEquals("Jan 2", page.getCreatedDate());
    }

    @Test
    public void fisheyeSearchLinksIntoTheRepositorySearched() throws Exception {
        // The repository name is the last part of the query path, so only a search of docs is
        // answered.
        remote.answer("/rest-service-fe/search-v1/queryAsRows/docs", ROWS);

        SearchResult result = new FisheyeSearcher().getSearchResults("budget", link("applinks.fecru"), "docs", "0", "50", ao, true);

        // The search text appears as content matches "budget".
        assertTrue(lastRequest().contains("content matches \"budget\""));
        List<Object> rows = result.getResults();
        // Two entries: the heading row, then the one data row.
        assertEquals(2, rows.size());
        List<Link> heading = ((FisheyeSearchResult) rows.get(0)).getHeaderOrRows();
        assertEquals(Arrays.asList("path", "author", "csid"), labels(heading));
        List<Link> row = ((FisheyeSearchResult) rows.get(1)).getHeaderOrRows();
        // Paths link into the repository searched, authors to /user/name, and change-set ids to
        // /changelog/repo?cs=id.
        assertLink("src/Budget.java", rpcUrl + "/browse/docs/src/Budget.java", row.get(0));
        assertLink("ann", rpcUrl + "/user/ann", row.get(1));
        assertLink("42", rpcUrl + "/changelog/docs?cs=42", row.get(2));
    }

    private static List<String> labels(List<Link> links) {
        List<String> labels = new ArrayList<String>();
        for (Link link : links) {
            labels.add(link.getLabel());
        }
        return labels;
    }

    @Test
    public void crucibleSearchReadsReviews() throws Exception {
        remote.answer("/rest-service/search-v1/reviews", REVIEWS);

        // The Crucible search needs no repository.
        SearchResult result = new CrucibleSearcher().getSearchResults("budget", link("applinks.fecru"), null, "0", "50", ao, true);

        // The exact query shows the page size of 50 sent as maxReturn and no start offset sent at
        // all.
        assertEquals("term=budget&maxReturn=50", lastRequest());
        CrucibleSearchResult review = (CrucibleSearchResult) result.getResults().get(0);
        // Review ids link to /cru/ID.
        assertLink("CR-7", rpcUrl + "/cru/CR-7", review.getId());
        assertEquals("Budget review", review.getName());
        assertEquals("Review", review.getState());
        assertLink("Ann", rpcUrl + "/user/ann", review.getAuthor());
        assertLink("Bob", rpcUrl + "/user/bob", review.getModerator());
        assertEquals("2026-01-02", review.getCreated());
        assertEquals("2026-02-01", review.getDue());
        CrucibleSearchResult draft = (CrucibleSearchResult) result.getResults().get(1);
        assertLink("CR-8", rpcUrl + "/cru/CR-8", draft.getId());
        // A review with no moderator or due date gives null for both.
        assertNull(draft.getModerator());
        assertNull(draft.getDue());
    }

    @Test
    public void fecruSearchReturnsFisheyeAndCrucibleParts() throws Exception {
        // Both paths are answered, because the fecru searcher queries each.
        remote.answer("/rest-service-fe/search-v1/queryAsRows/docs", ROWS).answer("/rest-service/search-v1/reviews", REVIEWS);
        ApplicationLink link = link("applinks.fecru");

        // For an applinks.fecru link the factory's searcher returns two nested results, FishEye's
        // first and Crucible's second.
        SearchResult result = SearchFactory.getSearcher(link).getSearchResults("budget", link, "docs", "0", "50", ao, true);

        List<Object> parts = result.getResults();
        assertEquals(2, parts.size());
        assertTrue(((SearchResult) parts.get(0)).getResults().get(0) instanceof FisheyeSearchResult);
        assertTrue(((SearchResult) parts.get(1)).getResults().get(0) instanceof CrucibleSearchResult);
    }

    @Test
    public void selfSearchPagesThisJirasIssuesWithDefaultJql() throws Exception {
        final List<String> queries = new ArrayList<String>();
        // Registering again replaces the empty SearchService; this one has five issues and records
        // each query it gets before delegating.
        TestHost.registerComponents(new SearchService(Arrays.asList("A-1", "A-2", "A-3", "A-4", "A-5")) {
            @Override
            public SearchResults search(User searcher, Query query, PagerFilter pager) throws SearchException {
                queries.add(query.getQueryString());
                return super.search(searcher, query, pager);
            }
        });

        // A null link makes the factory search this JIRA. Start 2 and size 2 over A-1 to A-5 skip
        // two keys and take A-3 and A-4.
        SearchResult result = SearchFactory.getSearcher(null).getSearchResults("budget", null, null, "2", "2", ao, true);

        // Nothing is saved for JIRA, so the default JQL is searched, and searched once only.
        assertEquals(Arrays.asList("summary ~ \"budget\" OR description ~ \"budget\" OR comment ~ \"budget\""), queries);
        assertEquals(Arrays.<Object>asList("A-3", "A-4"), result.getResults());
        // The total counts all five matches, not the two on the page.
        assertEquals("5", result.getTotal());
    }

    @Test
    public void fisheyeWithoutRepositoryOrReadableAnswerGivesNoRows() throws Exception {
        // An HTML body that is not query XML stands for an answer that cannot be read.
        remote.answer("/rest-service-fe/search-v1/queryAsRows/docs", "<html>Server error</html>");
        ApplicationLink link = link("applinks.fecru");

        // Without a repository the FishEye searcher makes no request at all and returns no rows.
        assertTrue(new FisheyeSearcher().getSearchResults("budget", link, null, "0", "50", ao, true).getResults().isEmpty());
        assertTrue(remote.requests.isEmpty());
        // With a repository the request is made, and the unreadable answer is expected to give one
        // entry whose heading is just path.
        List<Object> results = new FisheyeSearcher().getSearchResults("budget", link, "docs", "0", "50", ao, true).getResults();
        assertEquals(1, results.size());
        assertEquals(Arrays.asList("path"), labels(((FisheyeSearchResult) results.get(0)).getHeaderOrRows()));
    }

    /**
     * The credentials exception is expected to leave getSearchResults rather than be turned into
     * an empty result.
     */
    @Test(expected = CredentialsRequiredException.class)
    public void fisheyeAsksForCredentialsOfAnUnauthorisedLink() throws Exception {
        // The link keeps the real RPC URL, but its request factory throws as soon as a request is
        // created.
        ApplicationLink unauthorised = new ApplicationLink("Remote", "applinks.fecru", link("applinks.fecru").getRpcUrl()) {
            @Override
            public ApplicationLinkRequestFactory createAuthenticatedRequestFactory(Class<?> providerClass) {
                return new ApplicationLinkRequestFactory(getRpcUrl()) {
                    @Override
                    public ApplicationLinkRequest createRequest(Request.MethodType methodType, String url) throws CredentialsRequiredException {
                        throw new CredentialsRequiredException();
                    }
                };
            }
        };

        new FisheyeSearcher().getSearchResults("budget", unauthorised, "docs", "0", "50", ao, true);
    }

    @Test
    public void answerThatCannotBeReadGivesEmptyResult() throws Exception {
        // JIRA gets an HTML login page and Crucible plain text; neither can be parsed.
        remote.answer("/rest/api/2/search", "<html>Log in</html>").answer("/rest-service/search-v1/reviews", "Log in");

        SearchResult result = new JIRASearcher().getSearchResults("budget", link("applinks.jira"), null, "0", "25", ao, true);

        // Both searchers are expected to return empty result lists rather than throw.
        assertTrue(result.getResults().isEmpty());
        assertTrue(new CrucibleSearcher().getSearchResults("budget", link("applinks.fecru"), null, "0", "50", ao, true).getResults().isEmpty());
    }
}
