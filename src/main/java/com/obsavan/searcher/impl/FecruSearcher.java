/*
 * Combines the FishEye and Crucible searches behind one Searcher call. Both run with the same
 * arguments, FishEye first. Each non-empty outcome is added whole as a nested SearchResult, so the
 * combined list holds zero, one or two SearchResult objects rather than the individual rows. A
 * CredentialsRequiredException from the FishEye search propagates before the Crucible search runs.
 */
package com.obsavan.searcher.impl;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.applinks.api.ApplicationLink;
import com.atlassian.applinks.api.CredentialsRequiredException;
import com.obsavan.bean.SearchResult;
import com.obsavan.searcher.Searcher;

import java.util.ArrayList;
import java.util.List;

/**
 * This is the {@link Searcher} for FishEye/Crucible. This is achieved by using the FishEye/Crucible restful API.
 * 
 * This {@link Searcher} is basically a composite that performs both the {@link FisheyeSearcher} and the {@link CrucibleSearcher}. 
 */
public class FecruSearcher implements Searcher
{
    /**
     * One instance of each searcher per FecruSearcher, reused across calls.
     */
    private final FisheyeSearcher fisheyeSearcher = new FisheyeSearcher();
    private final CrucibleSearcher crucibleSearcher = new CrucibleSearcher();
    
    public SearchResult getSearchResults(String searchQuery, ApplicationLink applicationLink, String param,
                                         String startIndex, String pageSize, ActiveObjects ao,
                                         boolean constructQuery) throws CredentialsRequiredException
    {
        SearchResult searchResult = new SearchResult();
        List<Object> fecruResults = new ArrayList<Object>();
        
        SearchResult fisheyeResults = fisheyeSearcher.getSearchResults(searchQuery, applicationLink, param
                , startIndex, pageSize, ao, constructQuery);
        // An empty sub-result is left out, so a caller sees only the sources that found something.
        if (fisheyeResults.getResults().size() > 0)
        {
            fecruResults.add(fisheyeResults);
        }
        
        SearchResult crucibleResults = crucibleSearcher.getSearchResults(searchQuery, applicationLink, param
                , startIndex, pageSize, ao, constructQuery);
        if (crucibleResults.getResults().size() > 0)
        {
            fecruResults.add(crucibleResults);
        }
        
        searchResult.setResults(fecruResults);
        return searchResult;
    }
}
