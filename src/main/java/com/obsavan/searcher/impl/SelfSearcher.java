/*
 * Searches issues inside the running host instance rather than over an application link. The
 * stored "jira" query template has %queryString% replaced by the user text, and the result is
 * parsed as JQL. The search runs as the logged-in user, and the raw issue objects are returned
 * with paging values. Parse or search failures give an empty list.
 */
package com.obsavan.searcher.impl;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.applinks.api.ApplicationLink;
import com.atlassian.jira.bc.issue.search.SearchService;
import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.issue.search.SearchException;
import com.atlassian.jira.issue.search.SearchResults;
import com.atlassian.jira.jql.parser.JqlParseException;
import com.atlassian.jira.jql.parser.JqlQueryParser;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.web.bean.PagerFilter;
import com.atlassian.query.Query;
import com.obsavan.bean.SearchResult;
import com.obsavan.searcher.Searcher;
import com.obsavan.util.PropertyUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SelfSearcher implements Searcher {

    private final SearchService searchService;
    private final JiraAuthenticationContext authenticationContext;
    private final JqlQueryParser jqlQueryParser;

    /**
     * The services are looked up once, when the object is created, so it has to be constructed
     * while the host's component container is available.
     */
    public SelfSearcher() {
        searchService = ComponentAccessor.getComponent(SearchService.class);
        authenticationContext = ComponentAccessor.getJiraAuthenticationContext();
        jqlQueryParser = ComponentAccessor.getComponent(JqlQueryParser.class);
    }

    @Override
    public SearchResult getSearchResults(String searchQuery, ApplicationLink applicationLink, String param, String startIndex, String pageSize, ActiveObjects ao, boolean constructQuery) {
        SearchResult searchResult = new SearchResult();
        List<Object> searchResults = new ArrayList<Object>();

        String querySetting = PropertyUtil.getQueryDefault("jira", ao);
        try {
            Query query = jqlQueryParser.parseQuery(querySetting.replace("%queryString%", searchQuery));
            // Non-numeric startIndex or pageSize values throw NumberFormatException, which is not
            // caught here. The page-aligned filter moves the start down to a multiple of the page
            // size, so start 25 with size 10 begins at 20.
            SearchResults results = searchService.search(authenticationContext.getLoggedInUser(), query, PagerFilter.newPageAlignedFilter(Integer.parseInt(startIndex), Integer.parseInt(pageSize)));
            // Issue objects are added as they are, unlike the remote searchers, which wrap results
            // in their own beans.
            searchResults.addAll(results.getIssues());
            searchResult.setResults(searchResults);
            searchResult.setStartAt(startIndex);
            searchResult.setMaxResults(pageSize);
            searchResult.setTotal(Integer.toString(results.getTotal()));
            return searchResult;
        } catch (SearchException e) {
            e.printStackTrace();
        } catch (JqlParseException e) {
            e.printStackTrace();
        }
        // This path is reached only when parsing or searching throws, and the paging fields stay
        // unset.
        searchResult.setResults(Collections.emptyList());
        return searchResult;
    }
}
