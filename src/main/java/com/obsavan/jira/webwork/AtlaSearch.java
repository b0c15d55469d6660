/*
 * Jira web action that runs one search query across the local instance and the application links
 * picked in stored settings, and keeps each application's result for the view. doDefault prepares
 * the form: for mapped links of type key applinks.fecru it loads their repository lists and any
 * stored default repository, then returns "input". doExecute builds the application list again,
 * turns the submitted repository choices into a map and, if the license check passes, searches
 * each application in turn. Applications whose search needs credentials go into authErrorApps
 * instead of the result map. The view then reads getResults, hasAuthError and getAuthURI for each
 * entry of getApps.
 */
package com.obsavan.jira.webwork;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.applinks.api.ApplicationLink;
import com.atlassian.applinks.api.ApplicationLinkRequestFactory;
import com.atlassian.applinks.api.ApplicationLinkService;
import com.atlassian.applinks.api.CredentialsRequiredException;
import com.atlassian.applinks.api.auth.types.OAuthAuthenticationProvider;
import com.atlassian.jira.web.action.JiraWebActionSupport;
import com.atlassian.plugin.webresource.WebResourceManager;
import com.atlassian.sal.api.ApplicationProperties;
import com.obsavan.bean.Application;
import com.obsavan.bean.SearchResult;
import com.obsavan.bean.fisheye.FisheyeSearchResult;
import com.obsavan.licence.LicenseUtils;
import com.obsavan.manager.ManagerFactory;
import com.obsavan.searcher.SearchFactory;
import com.obsavan.searcher.Searcher;
import com.obsavan.util.PropertyUtil;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Actual Search action
 */
public class AtlaSearch extends JiraWebActionSupport
{
    private static final Logger log = LoggerFactory.getLogger(AtlaSearch.class);

    /**
     * Applications searched by doExecute, in order: the local instance first when enabled, then
     * each mapped link.
     */
    private List<Application> apps = new ArrayList<Application>();
    /**
     * Holds an entry only for applications whose search did not throw
     * CredentialsRequiredException, so getResults gives null for the rest, and for every
     * application when the license check fails.
     */
    private Map<Application, SearchResult> searchResultMap = new HashMap<Application, SearchResult>();
    private List<Application> authErrorApps = new ArrayList<Application>();
    private List<ApplicationLink> fisheyeLinks = new ArrayList<ApplicationLink>();
    private Map<ApplicationLink, List<String>> fisheyeRepoMap = new HashMap<ApplicationLink, List<String>>();
    private Map<ApplicationLink, String> defaultRepoMap = new HashMap<ApplicationLink, String>();
    /**
     * Submitted values, each an RPC URL string and a repository name joined by "--"; split in
     * doExecute.
     */
    private String defaultRepos[];

    private final WebResourceManager webResourceManager;
    private final ApplicationLinkService applicationLinkService;
    private final ApplicationProperties applicationProperties;
    private final ActiveObjects ao;

    public AtlaSearch(WebResourceManager webResourceManager, ApplicationLinkService applicationLinkService, ApplicationProperties applicationProperties, ActiveObjects ao){
        this.webResourceManager = webResourceManager;
        this.applicationLinkService = applicationLinkService;
        this.applicationProperties = applicationProperties;
        this.ao = ao;
        // Runs in the constructor, so every page this action renders asks for the plugin's
        // resource.
        this.webResourceManager.requireResource("com.obsavan.atla-search:atla-resource");
    }

    private String searchQuery;

    @Override
    public String doDefault() throws Exception {
        // Mapped links are stored as RPC URL strings, so a link matches only when
        // getRpcUrl().toString() is exactly equal.
        List<String> mappedApps = PropertyUtil.getAppLinks(ao);
        Iterable<ApplicationLink> links = applicationLinkService.getApplicationLinks();
        for(ApplicationLink applicationLink : links) {
            if(applicationLink.getType().getI18nKey().equals("applinks.fecru") && mappedApps.contains(applicationLink.getRpcUrl().toString())) {
                fisheyeLinks.add(applicationLink);
                fisheyeRepoMap.put(applicationLink, ManagerFactory.getFisheyeManager().getRepos(applicationLink));
                String defaultRepo = PropertyUtil.getDefaultRepo(applicationLink.getRpcUrl().toString(), ao);
                // Links with no stored default get no entry, so a lookup in getDefaultRepoMap
                // gives null for them.
                if(defaultRepo != null) {defaultRepoMap.put(applicationLink, defaultRepo);}
            }
        }
        return "input";
    }

    /**
     * Bound from the request through the getter and setter; the search code here never reads it.
     */
    private String fishRepo = "P4ConnectAll";

    protected String doExecute() throws Exception
    {
        Map<String, String> repoMap = new HashMap<String, String>();
        if(defaultRepos != null) {
            for(String defaultRepo : defaultRepos) {
                // For example, an RPC URL string followed by "--main" maps that URL to "main". A
                // value with no "--" throws ArrayIndexOutOfBoundsException, and parts after a
                // second "--" are dropped.
                String[] repodetails = defaultRepo.split("--");
                repoMap.put(repodetails[0], repodetails[1]);
            }
        }
        // Only the exact value Yes adds the local instance, with type "self" and no link.
        if(PropertyUtil.getSearchLocal(ao).equals("Yes")) {
            apps.add(new Application(applicationProperties.getDisplayName(), "self", null));
        }

        List<String> mappedApps = PropertyUtil.getAppLinks(ao);
        Iterable<ApplicationLink> links = applicationLinkService.getApplicationLinks();
        for(ApplicationLink applicationLink : links) {
            // Unlike doDefault, mapped links of every type are added here; fecru links also fill
            // the repository maps, as in the form step.
            if(mappedApps.contains(applicationLink.getRpcUrl().toString())) {
                apps.add(new Application(applicationLink.getName(), applicationLink.getType().getI18nKey(), applicationLink));
                if(applicationLink.getType().getI18nKey().equals("applinks.fecru")) {
                    fisheyeLinks.add(applicationLink);
                    fisheyeRepoMap.put(applicationLink, ManagerFactory.getFisheyeManager().getRepos(applicationLink));
                    String defaultRepo = PropertyUtil.getDefaultRepo(applicationLink.getRpcUrl().toString(), ao);
                    if(defaultRepo != null) {defaultRepoMap.put(applicationLink, defaultRepo);}
                }
            }
        }

        String resultsPerPage = PropertyUtil.getResultsPerPage(ao);
        String maxResults = PropertyUtil.getMaxResults(ao);

        // When the license is not valid no search runs, yet the action still returns "success"
        // with an empty result map.
        if(LicenseUtils.isValid(ao)) {
            for (Application app : apps) {
                try {
                    if (app.getType().equals("applinks.fecru")) {
                        // Fecru applications use maxResults as the page size, and the repository
                        // submitted for their RPC URL, or null if none was chosen.
                        searchResultMap.put(app, getSearchResults(app, repoMap.get(app.getAppLink().getRpcUrl().toString()), "0", maxResults));
                    } else {
                        // Other applications get no repository, start at index "0" and use
                        // resultsPerPage.
                        searchResultMap.put(app, getSearchResults(app, null, "0", resultsPerPage));
                    }
                } catch (CredentialsRequiredException e) {
                    e.printStackTrace();
                    // The search continues with the next application; the view can offer
                    // getAuthURI for this one.
                    authErrorApps.add(app);
                }
            }
        }
        return "success";
    }

    public String getSearchQuery()
    {
        return searchQuery;
    }

    public void setSearchQuery(String searchQuery)
    {
        this.searchQuery = searchQuery;
    }

    public List<Application> getApps() {
        return apps;
    }

    /**
     * When SearchFactory gives no searcher for the link, an empty result is returned instead of
     * null, so getResults still has a value for that application.
     */
    private SearchResult getSearchResults(Application application, String param, String startIndex, String pageSize) throws CredentialsRequiredException {
        Searcher searcher = SearchFactory.getSearcher(application.getAppLink());
        if(searcher != null) {
            return searcher.getSearchResults(getSearchQuery(), application.getAppLink(), param, startIndex, pageSize, ao, true);
        } else {
            SearchResult searchResult = new SearchResult();
            searchResult.setResults(Collections.emptyList());
            return searchResult;
        }
    }

    public SearchResult getResults(Application app) {
        return searchResultMap.get(app);
    }

    public boolean hasAuthError(Application app) {
        return authErrorApps.contains(app);
    }

    /**
     * Needs an application with a link, so it does not suit the "self" entry. The OAuth
     * authorisation URI sends the user back to this action's form after authorising; if the base
     * URL does not make a valid URI, the URI without a return address is used.
     */
    public URI getAuthURI(Application app) {
        ApplicationLinkRequestFactory requestFactory = app.getAppLink().createAuthenticatedRequestFactory(OAuthAuthenticationProvider.class);
        try {
            return requestFactory.getAuthorisationURI(new URI(applicationProperties.getBaseUrl()+"/secure/AtlaSearch!default.jspa"));
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        return requestFactory.getAuthorisationURI();
    }

    /**
     * Checks only the first element, so a list mixing result types is judged by that element
     * alone; null or empty gives false.
     */
    public boolean isFisheyeResult(List<Object> result) {
        if(result != null && result.size() > 0 && (result.get(0) instanceof FisheyeSearchResult)) {
            return true;
        }
        return false;
    }

    /**
     * Null for links that neither doDefault nor doExecute loaded.
     */
    public List<String> getFisheyeReposForApp(ApplicationLink app) {
        return fisheyeRepoMap.get(app);
    }

    /**
     * The argument is ignored; every application gets the same query.
     */
    public String getQuery(String app)
    {
        return searchQuery;
    }

    public String getFishRepo() {
        return fishRepo;
    }

    public void setFishRepo(String fishRepo) {
        this.fishRepo = fishRepo;
    }

    public List<ApplicationLink> getFisheyeLinks() {
        return fisheyeLinks;
    }

    public void setFisheyeLinks(List<ApplicationLink> fisheyeLinks) {
        this.fisheyeLinks = fisheyeLinks;
    }

    public Map<ApplicationLink, List<String>> getFisheyeRepoMap() {
        return fisheyeRepoMap;
    }

    public void setFisheyeRepoMap(Map<ApplicationLink, List<String>> fisheyeRepoMap) {
        this.fisheyeRepoMap = fisheyeRepoMap;
    }

    public Map<ApplicationLink, String> getDefaultRepoMap() {
        return defaultRepoMap;
    }

    public void setDefaultRepoMap(Map<ApplicationLink, String> defaultRepoMap) {
        this.defaultRepoMap = defaultRepoMap;
    }

    /**
     * Null until the request sets it; doExecute then treats it as no choices.
     */
    public String[] getDefaultRepos() {
        return defaultRepos;
    }

    public void setDefaultRepos(String[] defaultRepos) {
        this.defaultRepos = defaultRepos;
    }
}
