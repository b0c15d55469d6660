/*
 * Runs one search against one linked application. It takes the query, type filter, paging strings
 * and ActiveObjects store, and returns a SearchResult or throws when the link needs credentials.
 */
package com.obsavan.searcher;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.applinks.api.ApplicationLink;
import com.atlassian.applinks.api.CredentialsRequiredException;
import com.obsavan.bean.SearchResult;

public interface Searcher
{
    SearchResult getSearchResults(String searchQuery, ApplicationLink applicationLink, String type, String startIndex, String pageSize, ActiveObjects ao, boolean constructQuery) throws CredentialsRequiredException;
}
