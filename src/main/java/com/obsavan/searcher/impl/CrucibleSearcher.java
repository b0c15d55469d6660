/*
 * Runs a review search against the server behind an application link and turns the XML reply into
 * Crucible search rows. The term is sent to the review search REST resource over an
 * OAuth-authenticated request. The body is parsed by an XStream instance restricted to a few type
 * groups. Each review becomes a CrucibleSearchResult whose id and people are links built from the
 * link's RPC URL. Request, encoding and parse failures are printed and yield an empty result list,
 * while CredentialsRequiredException reaches the caller.
 */
package com.obsavan.searcher.impl;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.applinks.api.ApplicationLink;
import com.atlassian.applinks.api.ApplicationLinkRequest;
import com.atlassian.applinks.api.ApplicationLinkRequestFactory;
import com.atlassian.applinks.api.ApplicationLinkResponseHandler;
import com.atlassian.applinks.api.CredentialsRequiredException;
import com.atlassian.applinks.api.auth.types.OAuthAuthenticationProvider;
import com.atlassian.sal.api.net.Request;
import com.atlassian.sal.api.net.Response;
import com.atlassian.sal.api.net.ResponseException;
import com.obsavan.bean.Link;
import com.obsavan.bean.SearchResult;
import com.obsavan.bean.crucible.CrucibleSearchResult;
import com.obsavan.bean.crucible.xstream.ReviewData;
import com.obsavan.bean.crucible.xstream.Reviews;
import com.obsavan.bean.xstream.converter.ValueConverter;
import com.obsavan.searcher.Searcher;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.XStreamException;
import com.thoughtworks.xstream.security.NoTypePermission;
import com.thoughtworks.xstream.security.NullPermission;
import com.thoughtworks.xstream.security.PrimitiveTypePermission;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * This is the {@link Searcher} for Crucible. This is achieved by using the FishEye/Crucible restful API.
 */
public class CrucibleSearcher implements Searcher
{
    public SearchResult getSearchResults(String searchQuery, ApplicationLink applicationLink, String param,
                                         String startIndex, String pageSize, ActiveObjects ao, boolean constructQuery)
            throws CredentialsRequiredException
    {
        SearchResult searchResult = new SearchResult();
        List<Object> searchResults = new ArrayList<Object>();
        
        final ApplicationLinkRequestFactory requestFactory = applicationLink.createAuthenticatedRequestFactory(OAuthAuthenticationProvider.class);
        
        try
        {
            // The term is URL-encoded as UTF-8 ("fix bug" becomes "fix+bug"), while pageSize goes
            // into maxReturn as given; CredentialsRequiredException from createRequest is not
            // caught here and reaches the caller.
            ApplicationLinkRequest request = requestFactory.createRequest(Request.MethodType.GET
                    , "/rest-service/search-v1/reviews?term=" + URLEncoder.encode(searchQuery, "UTF-8")
                            + "&maxReturn=" + pageSize);
            
            // When credentials are required the handler returns the status text, which is then
            // handed to the XML parser in place of a body.
            final String response = request
                    .execute(new ApplicationLinkResponseHandler<String>()
                    {
                        public String handle(Response response) throws ResponseException
                        {
                            return response.getResponseBodyAsString();
                        }
    
                        public String credentialsRequired(Response response) throws ResponseException
                        {
                            return response.getStatusText();
                        }
                    });
            
            XStream xstream = getXStream();
            
            // A reply that XStream cannot map raises XStreamException, which is caught below and
            // leaves the list empty.
            Reviews reviews = (Reviews) xstream.fromXML(response);
            
            List<ReviewData> reviewDataList = reviews.getReviewDataList();
            // A reply with no reviews, or a null list, adds nothing.
            if (reviewDataList != null && reviewDataList.size() > 0)
            {
                List<CrucibleSearchResult> results = new ArrayList<CrucibleSearchResult>();
                
                // With RPC URL R, review CR-5 links to R + "/cru/CR-5", and an author with user
                // name u links to R + "/user/u".
                String rpcUrl = applicationLink.getRpcUrl().toString();
                String reviewUrl =  rpcUrl +"/cru/";
                String userUrl = rpcUrl + "/user/";
                
                CrucibleSearchResult result;
                for (ReviewData reviewData : reviewDataList)
                {
                    result = new CrucibleSearchResult();
                    // Perma id, name, state, author and creation date are read without null
                    // checks, while moderator and due date below may be absent and then stay null.
                    String reviewId = reviewData.getPermaId().getId().getValue();
                    result.setId(new Link(reviewId, reviewUrl + reviewId));
                    result.setName(reviewData.getName().getValue());
                    result.setState(reviewData.getState().getValue());
                    result.setAuthor(new Link(reviewData.getAuthor().getDisplayName().getValue(), userUrl + reviewData.getAuthor().getUserName().getValue()));
                    result.setModerator(reviewData.getModerator() == null ? null : new Link(reviewData.getModerator().getDisplayName().getValue(), userUrl + reviewData.getModerator().getUserName().getValue()));
                    result.setCreated(reviewData.getCreateDate().getValue());
                    result.setDue(reviewData.getDueDate() == null ? null : reviewData.getDueDate().getValue());
                    
                    results.add(result);
                }
                searchResults.addAll(results);
            }
        }
        catch (ResponseException e)
        {
            e.printStackTrace();
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }
        catch (XStreamException e)
        {
            e.printStackTrace();
        }
        
        // The result always carries a non-null list, even after a caught failure.
        searchResult.setResults(searchResults);
        return searchResult;
    }
    
    /**
     * Builds a fresh XStream per call. It starts by permitting no types, then allows null,
     * primitives, String, every Collection type and anything under com.obsavan.bean, and registers
     * ValueConverter. The aliases plus the implicit collection map a "reviews" root, whose
     * "reviewData" children sit directly inside it, onto Reviews.reviewDataList.
     */
    private XStream getXStream()
    {
        XStream xstream = new XStream();
        xstream.addPermission(NoTypePermission.NONE);
        xstream.addPermission(NullPermission.NULL);
        xstream.addPermission(PrimitiveTypePermission.PRIMITIVES);
        xstream.allowTypes(new Class[] { String.class });
        xstream.allowTypeHierarchy(Collection.class);
        xstream.allowTypesByWildcard(new String[] { "com.obsavan.bean.**" });
        xstream.registerConverter(new ValueConverter());
        xstream.alias("reviews", Reviews.class);
        xstream.alias("reviewData", ReviewData.class);
        xstream.addImplicitCollection(Reviews.class, "reviewDataList");
        return xstream;
    }
}
