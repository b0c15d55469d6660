/*
 * A Jira web action that runs a search against one application link, chosen by its name, and holds
 * the form state and results for its view. Request parameters arrive through the setters before
 * doDefault or doExecute runs. Both methods first resolve the link, then load its Fisheye
 * repository list and default repository. doExecute then picks a Jira, Confluence or
 * Fisheye/Crucible searcher from the link's type key, but only when the licence check passes. If a
 * searcher needs remote credentials, oAuthError is set, and getAuthURI builds an OAuth
 * authorisation link that leads back to this action's default view.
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
import com.google.common.base.Joiner;
import com.obsavan.bean.SearchResult;
import com.obsavan.bean.fisheye.FisheyeSearchResult;
import com.obsavan.licence.LicenseUtils;
import com.obsavan.manager.ManagerFactory;
import com.obsavan.searcher.Searcher;
import com.obsavan.searcher.impl.ConfluenceSearcher;
import com.obsavan.searcher.impl.CrucibleSearcher;
import com.obsavan.searcher.impl.FisheyeSearcher;
import com.obsavan.searcher.impl.JIRASearcher;
import com.obsavan.util.PropertyUtil;
import com.opensymphony.util.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AppSearch extends JiraWebActionSupport {
    private final WebResourceManager webResourceManager;
    private final ApplicationLinkService applicationLinkService;
    private final ActiveObjects ao;
    private final ApplicationProperties applicationProperties;
    private String name;
    private ApplicationLink app;
    private String searchQuery;
    private String crucQuery;
    private String fishQuery;
    private String type;

    /**
     * Set to true only in doExecute, when a searcher throws CredentialsRequiredException.
     */
    private boolean oAuthError = false;

    private List<String> repos;
    private String defaultRepo;
    private String repo;
    private String[] selectedConfTypes;
    private String[] confTypes;

    public AppSearch(ApplicationLinkService applicationLinkService, WebResourceManager webResourceManager, ActiveObjects ao, ApplicationProperties applicationProperties) {
        this.applicationLinkService = applicationLinkService;
        this.webResourceManager = webResourceManager;
        this.ao = ao;
        this.applicationProperties = applicationProperties;
        // Asks for the plugin's web resource bundle at construction, so every page this action
        // renders includes it.
        this.webResourceManager.requireResource("com.obsavan.atla-search:atla-resource");
    }

    /**
     * Prepares the empty search form. It returns "input" with an empty result list, so the view
     * gets a non-null results object even though no search ran. An unmatched name adds an error
     * message instead of loading repositories.
     */
    public String doDefault() throws Exception {
        getSelectedAppLink();

        if (app == null) {
            addErrorMessage("Selected Application Link is not valid!");
        } else {
            repos = ManagerFactory.getFisheyeManager().getRepos(app);
            defaultRepo = PropertyUtil.getDefaultRepo(app.getRpcUrl().toString(), ao);
        }

        results =  new SearchResult();
        results.setResults(Collections.emptyList());
        return "input";
    }

    /**
     * Scans every application link and keeps the last one whose name equals name, so with
     * duplicate names the later link wins. A null or unmatched name leaves app unchanged, which is
     * null on a fresh action.
     */
    private void getSelectedAppLink() {
        final Iterable<ApplicationLink> links = applicationLinkService.getApplicationLinks();
        for (ApplicationLink applicationLink : links) {
            if (applicationLink.getName().equals(name)) {
                app = applicationLink;
            }
        }
    }

    /**
     * Stays null until doDefault or a search branch in doExecute assigns it, unless a setter
     * supplied it.
     */
    private SearchResult results;

    @Override
    protected String doExecute() throws Exception {
        getSelectedAppLink();
        if (app == null) {
            // An unknown link name falls back to the input form with its error message, so no
            // search is attempted.
            return doDefault();
        }

        repos = ManagerFactory.getFisheyeManager().getRepos(app);
        defaultRepo = PropertyUtil.getDefaultRepo(app.getRpcUrl().toString(), ao);

        // The link type's i18n key chooses the searcher. For any key other than the three checked
        // below, no search runs.
        final String appType = app.getType().getI18nKey();
        final String resultsPerPage = PropertyUtil.getResultsPerPage(ao);
        final String maxResults = PropertyUtil.getMaxResults(ao);

        // With an invalid licence, no search runs, yet the action still returns "success".
        if (LicenseUtils.isValid(ao)) {
            try {
                if (appType.equals("applinks.jira")) {
                    Searcher s = new JIRASearcher();
                    // Every search starts at offset "0". Jira and Confluence use the configured
                    // page size, while Fisheye and Crucible below use maxResults.
                    results = s.getSearchResults(searchQuery, app, null, "0", resultsPerPage, ao, false);
                } else if (appType.equals("applinks.confluence")) {
                    Searcher s = new ConfluenceSearcher();
                    // For example, confTypes {"page", "blogpost"} becomes "page,blogpost". A null
                    // array passes null to the searcher.
                    final String confTypesString = confTypes != null ? Joiner.on(",").join(confTypes) : null;
                    results = s.getSearchResults(searchQuery, app, confTypesString, "0", resultsPerPage, ao, false);
                } else if (appType.equals("applinks.fecru")) {
                    results = new SearchResult();
                    // Holds up to two SearchResult entries: the Fisheye result first, then the
                    // Crucible result, each present only when its query was given.
                    List<Object> fecruResults = new ArrayList<Object>();

                    // The form's placeholder texts count as empty input, so they are never sent as
                    // queries.
                    if ("Enter the Fisheye EQL".equals(fishQuery)) {
                        fishQuery = "";
                    }
                    if ("Enter the Crucible search string".equals(crucQuery)) {
                        crucQuery = "";
                    }

                    //fish
                    if (TextUtils.stringSet(fishQuery)) {
                        Searcher fishSearcher = new FisheyeSearcher();
                        // repo limits the Fisheye search to the repository chosen in the form.
                        fecruResults.add(fishSearcher.getSearchResults(fishQuery, app, repo, "0", maxResults, ao, false));
                    }

                    //crux
                    if (TextUtils.stringSet(crucQuery)) {
                        Searcher crucSearcher = new CrucibleSearcher();
                        fecruResults.add(crucSearcher.getSearchResults(crucQuery, app, null, "0", maxResults, ao, true));
                    }

                    results.setResults(fecruResults);
                }
            } catch (CredentialsRequiredException e) {
                e.printStackTrace();
                oAuthError = true;
            }
        }

        return "success";
    }

    /**
     * Maps a view section name to its query field. "jira" and "confluence" share searchQuery, and
     * any other name yields "". A null argument throws NullPointerException.
     */
    public String getQuery(String app) {
        if (app.equals("jira")) {
            return searchQuery;
        } else if (app.equals("confluence")) {
            return searchQuery;
        } else if (app.equals("fisheye")) {
            return fishQuery;
        } else if (app.equals("crucible")) {
            return crucQuery;
        } else
            return "";
    }

    /**
     * True only for a non-empty list whose first element is a FisheyeSearchResult. Later elements
     * are not checked.
     */
    public boolean isFisheyeResult(List<Object> result) {
        if (result != null && result.size() > 0 && result.get(0) instanceof FisheyeSearchResult) {
            return true;
        } else
            return false;
    }

    /**
     * Builds the OAuth authorisation URI with a callback to this action's default view. The link
     * name is URL-encoded, so "My Repo" becomes "name=My+Repo". If the callback URI cannot be
     * built, it falls back to the factory's authorisation URI without a callback.
     */
    public URI getAuthURI(ApplicationLink app) {
        ApplicationLinkRequestFactory requestFactory = app.createAuthenticatedRequestFactory(OAuthAuthenticationProvider.class);
        try {
            return requestFactory.getAuthorisationURI(new URI(applicationProperties.getBaseUrl() + "/secure/AppSearch!default.jspa?name=" + URLEncoder.encode(app.getName(), "UTF-8")));
        } catch (URISyntaxException e) {
            e.printStackTrace();
            return requestFactory.getAuthorisationURI();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return requestFactory.getAuthorisationURI();
        }
    }

    public String[] getAllConfTypes() {
        // Fixed list of Confluence content types offered for filtering. A new array is returned on
        // each call, so callers may change it freely.
        return new String[] {"userinfo", "page", "comment", "blogpost", "attachment"};
    }

    /**
     * Accessor functions
     * ------------------------------------------------------------------------------------------------------------------------------------
     */
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ApplicationLink getApp() {
        return app;
    }

    public void setApp(ApplicationLink app) {
        this.app = app;
    }

    public String getSearchQuery() {
        return searchQuery;
    }

    public void setSearchQuery(String searchQuery) {
        this.searchQuery = searchQuery;
    }

    public String getCrucQuery() {
        return crucQuery;
    }

    public void setCrucQuery(String crucQuery) {
        this.crucQuery = crucQuery;
    }

    public String getFishQuery() {
        return fishQuery;
    }

    public void setFishQuery(String fishQuery) {
        this.fishQuery = fishQuery;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public SearchResult getResults() {
        return results;
    }

    public void setResults(SearchResult results) {
        this.results = results;
    }

    /**
     * Getter and setter names follow the bean convention for the oAuthError field, so the view
     * reads it as a property.
     */
    public boolean isoAuthError() {
        return oAuthError;
    }

    public void setoAuthError(boolean oAuthError) {
        this.oAuthError = oAuthError;
    }

    public List<String> getRepos() {
        return repos;
    }

    public void setRepos(List<String> repos) {
        this.repos = repos;
    }

    public String getDefaultRepo() {
        return defaultRepo;
    }

    public void setDefaultRepo(String defaultRepo) {
        this.defaultRepo = defaultRepo;
    }

    public String getRepo() {
        return repo;
    }

    public void setRepo(String repo) {
        this.repo = repo;
    }

    public String[] getSelectedConfTypes() {
        return selectedConfTypes;
    }

    public void setSelectedConfTypes(String[] selectedConfTypes) {
        this.selectedConfTypes = selectedConfTypes;
    }

    public String[] getConfTypes() {
        return confTypes;
    }

    public void setConfTypes(String[] confTypes) {
        this.confTypes = confTypes;
    }
}
