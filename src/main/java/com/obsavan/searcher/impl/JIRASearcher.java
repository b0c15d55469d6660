/*
 * Runs a JQL search on a linked remote server over its REST API using OAuth and maps each returned
 * issue into a JIRASearchResult. getSearchQuery chooses either the raw query or the stored
 * template with the query substituted. The JSON reply is read field by field, and getUserLink
 * builds profile links for the reporter and assignee. Paging values are recorded only when the
 * reply has a total. Any caught failure returns an empty list.
 */
package com.obsavan.searcher.impl;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.applinks.api.ApplicationLink;
import com.atlassian.applinks.api.ApplicationLinkRequest;
import com.atlassian.applinks.api.ApplicationLinkRequestFactory;
import com.atlassian.applinks.api.ApplicationLinkResponseHandler;
import com.atlassian.applinks.api.CredentialsRequiredException;
import com.atlassian.applinks.api.auth.types.OAuthAuthenticationProvider;
import com.atlassian.jira.util.json.JSONArray;
import com.atlassian.jira.util.json.JSONException;
import com.atlassian.jira.util.json.JSONObject;
import com.atlassian.sal.api.net.Request;
import com.atlassian.sal.api.net.Response;
import com.atlassian.sal.api.net.ResponseException;
import com.obsavan.bean.Link;
import com.obsavan.bean.SearchResult;
import com.obsavan.bean.jira.JIRASearchResult;
import com.obsavan.searcher.Searcher;
import com.obsavan.util.PropertyUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class JIRASearcher implements Searcher {

    @Override
    public SearchResult getSearchResults(String searchQuery, ApplicationLink applicationLink, String param, String startIndex, String pageSize, ActiveObjects ao, boolean constructQuery) throws CredentialsRequiredException {
        SearchResult searchResult = new SearchResult();
        List<Object> searchResults = new ArrayList<Object>();

        ApplicationLinkRequestFactory requestFactory = applicationLink.createAuthenticatedRequestFactory(OAuthAuthenticationProvider.class);
        try {
            // The fields parameter limits each issue to the six fields read below. The values for
            // startIndex and pageSize are appended without encoding.
            String url = new StringBuffer("/rest/api/2/search").append("?jql=").append(URLEncoder.encode(getSearchQuery(searchQuery, ao, constructQuery), "UTF-8")).append("&fields=key,summary,assignee,reporter,status,priority&startAt=").append(startIndex).append("&maxResults=").append(pageSize).toString();
            ApplicationLinkRequest request = requestFactory.createRequest(Request.MethodType.GET, url);
            String response = request.execute(
                    new ApplicationLinkResponseHandler<String>() {
                        @Override
                        public String handle(Response response) throws ResponseException {
                            return response.getResponseBodyAsString();
                        }

                        @Override
                        public String credentialsRequired(Response response) throws ResponseException {
                            // The returned status text is then parsed as JSON. When it is not
                            // JSON, a JSONException sends control to the empty-result path.
                            return response.getStatusText();
                        }
                    }
            );
            JSONObject responseObj = new JSONObject(response);
            // A reply without "total" still returns normally, with the empty list and no paging
            // values set.
            if (responseObj.has("total") && responseObj.get("total") != null) {
                int count = (Integer) responseObj.get("total");

                if (count > 0) {
                    String rpcUrl = applicationLink.getRpcUrl().toString();
                    List<JIRASearchResult> jiraResults = new ArrayList<JIRASearchResult>();
                    JSONArray results = responseObj.getJSONArray("issues");
                    for (int i = 0; i < results.length(); i++) {
                        JSONObject result = results.getJSONObject(i);
                        JIRASearchResult jiraResult = new JIRASearchResult();
                        // The key is shown as text and also links to rpcUrl + "/browse/" + key.
                        jiraResult.setKey(new Link(result.getString("key"), rpcUrl + "/browse/" + result.getString("key")));
                        JSONObject fieldObj = result.getJSONObject("fields");
                        jiraResult.setSummary(fieldObj.getString("summary"));
                        // isNull is true both for a missing field and for a JSON null, so an
                        // unassigned or reporterless issue leaves that property unset.
                        if (!fieldObj.isNull("reporter")) {
                            JSONObject reporterObj = fieldObj.getJSONObject("reporter");
                            jiraResult.setReporter(getUserLink(rpcUrl, reporterObj));
                        }
                        if (!fieldObj.isNull("assignee")) {
                            JSONObject assigneeObj = fieldObj.getJSONObject("assignee");
                            jiraResult.setAssignee(getUserLink(rpcUrl, assigneeObj));

                        }
                        // Status and priority are read without a null check. If either is absent,
                        // a JSONException discards the whole page, not just this issue.
                        jiraResult.setStatus(fieldObj.getJSONObject("status").getString("name"));
                        jiraResult.setPriority(fieldObj.getJSONObject("priority").getString("name"));
                        jiraResults.add(jiraResult);
                    }
                    searchResults.addAll(jiraResults);
                }
                // The total is recorded even when it is zero, echoing back the requested start and
                // page size.
                searchResult.setTotal(Integer.toString(count));
                searchResult.setStartAt(startIndex);
                searchResult.setMaxResults(pageSize);
            }
            searchResult.setResults(searchResults);
            return searchResult;
        } catch (ResponseException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // This line is reached only after one of the caught exceptions. Paging fields stay unset
        // in that case.
        searchResult.setResults(Collections.emptyList());
        return searchResult;
    }

    /**
     * The link targets the profile page by login name, while the display name is used as the link
     * text.
     */
    private Link getUserLink(String rpcUrl, JSONObject userObj) throws JSONException {
        return new Link(userObj.getString("displayName"), rpcUrl + "/secure/ViewProfile.jspa?name=" + userObj.getString("name"));
    }

    private String getSearchQuery(String searchQuery, ActiveObjects ao, boolean constructQuery) {
        if (constructQuery) {
            String querySetting = PropertyUtil.getQueryDefault("jira", ao);
            return querySetting.replace("%queryString%", searchQuery);
        } else {
            return searchQuery;
        }
    }
}
