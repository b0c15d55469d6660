/*
 * Searches a linked Confluence through its prototype REST search, using an OAuth-authenticated GET
 * that asks for JSON. Each hit becomes a ConfluenceSearchResult carrying its title, type, creator,
 * last modifier, dates and space. Person and space links are built from the application link's RPC
 * URL; the title link comes from the first text/html link in the hit. Hits are sorted with
 * SearchResultComparator and stored in the SearchResult together with the total, start and page
 * size. Response, JSON and encoding errors are printed and lead to an empty result list rather
 * than an exception.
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
import com.obsavan.bean.confluence.ConfluenceSearchResult;
import com.obsavan.searcher.Searcher;
import com.obsavan.util.PropertyUtil;
import com.obsavan.util.SearchResultComparator;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * This is the {@link Searcher} for Confluence. This is achieved by using the Confluence restful API.
 */
public class ConfluenceSearcher implements Searcher
{
    /**
     * startIndex and pageSize go into the URL and into the result unchanged.
     */
    public SearchResult getSearchResults(String searchQuery, ApplicationLink applicationLink, String types,
                                         String startIndex, String pageSize, ActiveObjects ao, boolean constructQuery)
            throws CredentialsRequiredException
    {
        SearchResult searchResult = new SearchResult();
        List<Object> searchResults = new ArrayList<Object>();
        
        final ApplicationLinkRequestFactory requestFactory = applicationLink.createAuthenticatedRequestFactory
                (OAuthAuthenticationProvider.class);
        
        // A null types uses the default saved for confluence in ActiveObjects; any given value is
        // appended to the URL without encoding.
        String searchType = (types == null ? PropertyUtil.getQueryDefault("confluence", ao) : types) ;
        
        try
        {
            // Only the query text is URL-encoded. For example, query "a b", type "page", start "0"
            // and size "10" give
            // /rest/prototype/1/search?query=a+b&type=page&startIndex=0&pageSize=10.
            String url = new StringBuffer("/rest/prototype/1/search?query=").append(URLEncoder.encode(searchQuery, "UTF-8"))
            .append("&type=").append(searchType).append("&startIndex=").append(startIndex)
            .append("&pageSize=").append(pageSize).toString();
            
            ApplicationLinkRequest request = requestFactory.createRequest(Request.MethodType.GET, url);
            
            request.addHeader("Accept","application/json");
            final String response = request
                    .execute(new ApplicationLinkResponseHandler<String>()
                    {
                        public String handle(Response response) throws ResponseException
                        {
                            return response.getResponseBodyAsString();
                        }
    
                        // When credentials are required, the status text stands in for the body,
                        // so the JSON parse below fails and the empty result is returned.
                        public String credentialsRequired(Response response) throws ResponseException
                        {
                            return response.getStatusText();
                        }
                    });
            
            JSONObject responseObj = new JSONObject(response);
            if (responseObj.get("totalSize") != null)
            {
                // The cast expects totalSize to be a JSON integer. A count of 0 skips hit parsing
                // but still records a total of "0" and the paging values.
                int count = (Integer) responseObj.get("totalSize");
                if (count > 0)
                {
                    List<ConfluenceSearchResult> confResults = new ArrayList<ConfluenceSearchResult>();
                    JSONArray results = responseObj.getJSONArray("result");
                    for (int i = 0; i < results.length(); i++)
                    {
                        JSONObject result = results.getJSONObject(i);
                        
                        ConfluenceSearchResult confResult = new ConfluenceSearchResult();
                        confResult.setType(result.getString("type"));
                        // The title link uses the hit's first text/html link; if the hit has none,
                        // the href is null.
                        confResult.setTitle(new Link(result.getString("title"), (getLink(result.getJSONArray("link")))));
                        
                        if (result.has("creator"))
                        {
                            // People link to /display/~name under the RPC URL, and getUser falls
                            // back to "#" when the user object has no name.
                            confResult.setCreator(getUser(result.getJSONObject("creator"), applicationLink.getRpcUrl()));
                        }
                        if (result.has("lastModifier"))
                        {
                            confResult.setLastModifier(getUser(result.getJSONObject("lastModifier"), applicationLink.getRpcUrl()));
                        }
                        
                        // Unlike lastModifiedDate, createdDate is read without a has check. A hit
                        // lacking it raises JSONException, which discards every hit and returns
                        // the empty result.
                        confResult.setCreatedDate(result.getJSONObject("createdDate").getString("friendly"));
                        if (result.has("lastModifiedDate"))
                        {
                            confResult.setLastModifiedDate(result.getJSONObject("lastModifiedDate").getString("friendly"));
                        }
                        
                        if (result.has("space"))
                        {
                            JSONObject space = result.getJSONObject("space");
                            // The space link is the RPC URL followed by /display/ and the space
                            // key; for example, key DOC gives the RPC URL plus /display/DOC.
                            confResult.setSpace(new Link(space.getString("name"), new StringBuffer(applicationLink
                                    .getRpcUrl().toString()).append("/display/").append(space.getString("key")).toString()));
                        }
                        
                        confResults.add(confResult);
                    }
                    // Sorting orders only the hits on this page, not the whole result set.
                    Collections.sort(confResults, new SearchResultComparator());
                    searchResults.addAll(confResults);
                }
                
                // The total comes from totalSize, not from the number of hits on this page.
                searchResult.setTotal(Integer.toString(count));
                searchResult.setStartAt(startIndex);
                searchResult.setMaxResults(pageSize);
            }
            
            searchResult.setResults(searchResults);
            return searchResult;
        }
        catch (ResponseException e)
        {
            e.printStackTrace();
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }
        
        // Reached only after a caught failure, before total and paging were set, so only an empty
        // result list is returned.
        searchResult.setResults(Collections.emptyList());
        return searchResult;
    }
    
    /**
     * The text is displayName, which must be present or JSONException is thrown. The URL is the
     * RPC URL plus /display/~ plus the name, so name jdoe ends in /display/~jdoe.
     */
    private Link getUser(JSONObject jsonObject, URI uri) throws JSONException
    {
        String name = jsonObject.has("name") ? jsonObject.getString("name") : null;
        String url = name == null ? "#" : new StringBuffer(uri.toString())
                .append("/display/~").append(jsonObject.getString("name")).toString();
        return new Link(jsonObject.getString("displayName"), url);
    }
    
    /**
     * Scans the array in order and returns the href of the first entry whose type is text/html.
     * Entries without a type are skipped, and null means none matched.
     */
    private String getLink(JSONArray jsonArray) throws JSONException
    {
        for (int i = 0; i < jsonArray.length(); i++)
        {
            JSONObject link = jsonArray.getJSONObject(i);
            if (link.has("type") && "text/html".equals(link.getString("type")))
            {
                return link.getString("href");
            }
        }
        return null;
    }
}
