/*
 * Jira web action that installs a license file and reads and saves search settings: linked
 * applications, default Jira and FishEye queries, Confluence content types, per-link default
 * FishEye repositories and paging options. Settings go through PropertyUtil, which is given the
 * ActiveObjects handle. Form values arrive through the setters before doExecute stores them.
 * doDefault, doInstall and doExecute each refresh the license content first and reload stored
 * values only when a license is present, so the page getters stay null until then.
 */
package com.obsavan.jira.webwork;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.applinks.api.ApplicationLink;
import com.atlassian.applinks.api.ApplicationLinkService;
import com.atlassian.jira.license.JiraLicenseManager;
import com.atlassian.jira.web.action.JiraWebActionSupport;
import com.atlassian.plugin.webresource.WebResourceManager;
import com.google.common.base.Joiner;
import com.obsavan.licence.ObsaVanLicenseManager;
import com.obsavan.licence.LicenseUtils;
import com.obsavan.manager.ManagerFactory;
import com.obsavan.util.PropertyUtil;

import de.schlichtherle.license.LicenseContent;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import webwork.action.ServletActionContext;
import webwork.multipart.MultiPartRequestWrapper;

public class ConfigureAtlaSearch extends JiraWebActionSupport
{
    /**
     * Cached by getMultiPartRequest; it stays null when the current request is not multipart.
     */
    private MultiPartRequestWrapper multiPartRequest;
    private String selectedApps[];
    private List<String> mappedApps;
    private List<ApplicationLink> apps;
    private String jiraQuery;
    private String confTypes[];
    private String selectedConfTypes[];
    private String fishQuery;
    private String defaultRepos[];
    /**
     * Filled by getAllApps with FishEye-type links; loadValues reads it, so getAllApps must run
     * first.
     */
    private List<ApplicationLink> fisheyeLinks = new ArrayList<ApplicationLink>();
    /**
     * Maps each FishEye link to the repository names fetched from it; a link whose fetch failed
     * has no entry.
     */
    private Map<ApplicationLink, List<String>> fisheyeRepoMap = new HashMap<ApplicationLink, List<String>>();
    private Map<ApplicationLink, String> defaultRepoMap = new HashMap<ApplicationLink, String>();
    private String resultsPerPage;
    private String maxResults;
    private String searchLocal;
    private boolean configSaved;
    /**
     * Current license content, or null when none is installed; the license getters below treat
     * null as unlicensed.
     */
    private LicenseContent lc;
    private String licenseType;

    private final WebResourceManager webResourceManager;
    private final ApplicationLinkService applicationLinkService;
    private final ActiveObjects ao;
    private final ObsaVanLicenseManager obsaVanLicenseManager;
    private final JiraLicenseManager jiraLicenseManager;

    /**
     * The license manager is created here rather than injected, and the AUI resource is required
     * once per action instance.
     */
    public ConfigureAtlaSearch(WebResourceManager webResourceManager, ApplicationLinkService applicationLinkService, ActiveObjects ao, JiraLicenseManager jiraLicenseManager){
        this.webResourceManager = webResourceManager;
        this.applicationLinkService = applicationLinkService;
        this.ao = ao;
        obsaVanLicenseManager = new ObsaVanLicenseManager();
        this.jiraLicenseManager = jiraLicenseManager;
        this.webResourceManager.requireResource("com.atlassian.auiplugin:ajs");
    }

    /**
     * A consumer amount of exactly 1000 gives the Enterprise label, any other value Lite; with no
     * license the type keeps its previous value.
     */
    private void setContents() {
        lc = obsaVanLicenseManager.getLicenseContent();
        if(lc != null) {
            int appCnt = lc.getConsumerAmount();
            setLicenseType(appCnt == 1000 ? "Atla-Search Enterprise" : "Atla-Search Lite");
        }
    }

    /**
     * Shows the form, filling it from stored settings only when a license exists.
     */
    public String doDefault() throws Exception {
        setContents();
        if(lc != null) {
            loadValues();
        }
        return "input";
    }

    public String doInstall() throws Exception {
        // Reads the uploaded part named "licenseFile" from the multipart wrapper.
        File licenseFile = getMultiPartRequest().getFile("licenseFile");
        if (licenseFile == null) {
            addErrorMessage("License file Required!");
            setContents();
            return "error";
        }

        // installLicense returns the new content, and setContents then reads the license again to
        // set the type label.
        lc = obsaVanLicenseManager.installLicense(licenseFile);
        if(lc != null) {
            setContents();
            loadValues();
        }
        return "success";
    }

    protected final MultiPartRequestWrapper getMultiPartRequest()
    {
        if (multiPartRequest == null && ServletActionContext.getRequest() instanceof MultiPartRequestWrapper)
        {
            multiPartRequest = (MultiPartRequestWrapper)ServletActionContext.getRequest();
        }
        return multiPartRequest;
    }

    /**
     * getAllApps must run before the FishEye loop, since it fills fisheyeLinks, which the loop
     * reads.
     */
    private void loadValues() {
        apps = getAllApps();
        mappedApps = PropertyUtil.getAppLinks(ao);
        jiraQuery = PropertyUtil.getQueryDefault("jira", ao);
        String confTypesString = PropertyUtil.getQueryDefault("confluence", ao);
        // Stored as one comma-joined string (see doExecute), so an empty setting splits to a
        // single empty entry.
        selectedConfTypes = confTypesString.split(",");
        fishQuery = PropertyUtil.getQueryDefault("fisheye", ao);
        for(ApplicationLink fisheyeLink : fisheyeLinks) {
            // Default repositories are keyed by the link's RPC URL string, and links with no
            // stored default are left out of the map.
            String defaultRepo = PropertyUtil.getDefaultRepo(fisheyeLink.getRpcUrl().toString(), ao);
            if(defaultRepo != null) {defaultRepoMap.put(fisheyeLink, defaultRepo);}
        }
        resultsPerPage = PropertyUtil.getResultsPerPage(ao);
        maxResults = PropertyUtil.getMaxResults(ao);
        searchLocal = PropertyUtil.getSearchLocal(ao);
    }

    /**
     * Used by the view to pre-check content types; selectedConfTypes is set only by loadValues.
     */
    public boolean isSelectedType(String confType) {
        return Arrays.asList(selectedConfTypes).contains(confType);
    }

    /**
     * Saves the submitted form. A Lite license with more than one selected app saves an empty app
     * list and nothing else, then reloads so the page shows stored values.
     */
    protected String doExecute() throws Exception
    {
        List<String> sApps = new ArrayList<String>();
        // A form with no app ticked leaves the field null, so it is replaced by an empty array
        // before the length check.
        if(selectedApps == null) {selectedApps = new String[0];}
        if(selectedApps.length > 1 && !LicenseUtils.isEnterprise()) {
            addErrorMessage("Only one application can be selected with Atla-Search Lite license");
            PropertyUtil.saveAppLinks(sApps, ao);
        } else {
            for(String app : selectedApps) {
                sApps.add(app);
            }
            if(defaultRepos != null) {
                for(String defaultRepo : defaultRepos) {
                    // Each entry is split on "--" into the first and second arguments of
                    // saveDefaultRepo.
                    String[] repodetails = defaultRepo.split("--");
                    PropertyUtil.saveDefaultRepo(repodetails[0], repodetails[1], ao);
                }
            }
            PropertyUtil.saveAppLinks(sApps, ao);
            PropertyUtil.saveQueryDefault("jira", jiraQuery, ao);
            // The reverse of the split in loadValues; no boxes ticked is saved as an empty string.
            String confTypesString = confTypes!=null?Joiner.on(",").join(confTypes):"";
            PropertyUtil.saveQueryDefault("confluence", confTypesString, ao);
            PropertyUtil.saveQueryDefault("fisheye", fishQuery, ao);
            // An absent parameter saves "No" and any submitted value saves "Yes", so the stored
            // value is always one of the two.
            searchLocal = searchLocal == null?"No":"Yes";
            PropertyUtil.saveConfigData(resultsPerPage, maxResults, searchLocal, ao);
        }
        setContents();
        if(lc != null) {
            loadValues();
            // Set only when a license exists, because settings are reloaded only then.
            configSaved = true;
        }
        return "success";
    }

    public String[] getSelectedApps() {
        return selectedApps;
    }

    public void setSelectedApps(String[] selectedApps) {
        this.selectedApps = selectedApps;
    }

    public boolean isMappedApp(String app) {
        return mappedApps.contains(app);
    }

    /**
     * Collects every application link and, for links whose type key is "applinks.fecru", also
     * records them and fetches their repositories. A failed fetch is logged and reported as a page
     * error without stopping the loop.
     */
    private List<ApplicationLink> getAllApps() {
        List<ApplicationLink> appLinks = new ArrayList<ApplicationLink>();
        Iterable<ApplicationLink> links = applicationLinkService.getApplicationLinks();
        for(ApplicationLink applicationLink : links) {
            appLinks.add(applicationLink);
            if(applicationLink.getType().getI18nKey().equals("applinks.fecru")) {
                fisheyeLinks.add(applicationLink);
                try {
                    fisheyeRepoMap.put(applicationLink, ManagerFactory.getFisheyeManager().getRepos(applicationLink));
                } catch (Exception e) {
                    e.printStackTrace();
                    addErrorMessage("Error getting repositories from " + applicationLink.getName());
                }
            }
        }
        return appLinks;
    }

    public List<ApplicationLink> getApps() {
        return apps;
    }

    /**
     * Returns null for links that are not FishEye or whose repository fetch failed.
     */
    public List<String> getFisheyeReposForApp(ApplicationLink app) {
        return fisheyeRepoMap.get(app);
    }

    public void setApps(List<ApplicationLink> apps) {
        this.apps = apps;
    }

    public String getJiraQuery() {
        return jiraQuery;
    }

    public void setJiraQuery(String jiraQuery) {
        this.jiraQuery = jiraQuery;
    }

    public String[] getConfTypes() {
        return confTypes;
    }

    /**
     * Fixed list of Confluence content types offered in the form; saved selections are matched
     * against it by isSelectedType.
     */
    public String[] getAllConfTypes() {
        return new String[] {"userinfo", "page", "comment", "blogpost", "attachment"};
    }

    public void setConfTypes(String[] confTypes) {
        this.confTypes = confTypes;
    }

    public String getFishQuery() {
        return fishQuery;
    }

    public void setFishQuery(String fishQuery) {
        this.fishQuery = fishQuery;
    }

    public List<ApplicationLink> getFisheyeLinks() {
        return fisheyeLinks;
    }

    public void setFisheyeLinks(List<ApplicationLink> fisheyeLinks) {
        this.fisheyeLinks = fisheyeLinks;
    }

    public String[] getDefaultRepos() {
        return defaultRepos;
    }

    public void setDefaultRepos(String[] defaultRepos) {
        this.defaultRepos = defaultRepos;
    }

    public Map<ApplicationLink, String> getDefaultRepoMap() {
        return defaultRepoMap;
    }

    public void setDefaultRepoMap(Map<ApplicationLink, String> defaultRepoMap) {
        this.defaultRepoMap = defaultRepoMap;
    }

    public String getLicenseType() {
        return licenseType;
    }

    public void setLicenseType(String licenseType) {
        this.licenseType = licenseType;
    }

    public LicenseContent getLicenseContent() {
        return lc;
    }

    private static final long MILLIS_PER_DAY = (24 * 60 * 60 * 1000);
    /**
     * Whole days left, truncated toward zero: an end date 36 hours away gives 1, and the value
     * goes negative once the date has passed. With no license or no end date it returns
     * Integer.MAX_VALUE.
     */
    public int getLicenseExpiring() {
        if(lc != null && lc.getNotAfter() != null) {
            long now = System.currentTimeMillis();
            long expires = lc.getNotAfter().getTime();
            return (int)((expires - now) / MILLIS_PER_DAY);
        }
        return Integer.MAX_VALUE;
    }

    /**
     * True only when the license's info field equals the Jira server ID; false without a license.
     */
    public boolean isValidServerId() {
        if(lc != null) {
            String serverId = lc.getInfo();

            return jiraLicenseManager.getServerId().equals(serverId);
        }
        return false;
    }

    public String getResultsPerPage() {
        return resultsPerPage;
    }

    public void setResultsPerPage(String resultsPerPage) {
        this.resultsPerPage = resultsPerPage;
    }

    public boolean isConfigSaved() {
        return configSaved;
    }

    public void setConfigSaved(boolean configSaved) {
        this.configSaved = configSaved;
    }

    /**
     * Choices offered for the paging settings; the values are kept as strings, just as they are
     * stored.
     */
    public String[] getOptions() {
        return new String[] {"10", "25", "50", "100", "200", "500"};
    }

    public String getMaxResults() {
        return maxResults;
    }

    public void setMaxResults(String maxResults) {
        this.maxResults = maxResults;
    }

    public String getSearchLocal() {
        return searchLocal;
    }

    public void setSearchLocal(String searchLocal) {
        this.searchLocal = searchLocal;
    }
}
