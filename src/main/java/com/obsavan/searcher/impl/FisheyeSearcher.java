/*
 * Sends a search query to a linked repository server and turns its XML table reply into rows of
 * linked cells. When the repo is not null, getQuery builds the REST path and the call goes out
 * with OAuth through the application link. getXStream then parses the body into a
 * TabularQueryResult. The first entry in the result list is always a heading row, followed by one
 * entry per data row. Path, author and csid cells get URLs and all other cells have none. Errors
 * are printed, and if nothing was collected the list holds a single "path" heading row.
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
import com.obsavan.bean.fisheye.FisheyeSearchResult;
import com.obsavan.bean.fisheye.xstream.Heading;
import com.obsavan.bean.fisheye.xstream.Item;
import com.obsavan.bean.fisheye.xstream.Row;
import com.obsavan.bean.fisheye.xstream.TabularQueryResult;
import com.obsavan.bean.fisheye.xstream.converter.HeadingConverter;
import com.obsavan.bean.fisheye.xstream.converter.ItemConverter;
import com.obsavan.searcher.Searcher;
import com.obsavan.util.PropertyUtil;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.security.NoTypePermission;
import com.thoughtworks.xstream.security.NullPermission;
import com.thoughtworks.xstream.security.PrimitiveTypePermission;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class FisheyeSearcher implements Searcher {

    @Override
    public SearchResult getSearchResults(String searchQuery, ApplicationLink applicationLink, String repo, String startIndex, String pageSize, ActiveObjects ao, boolean constructQuery) throws CredentialsRequiredException {
        SearchResult searchResult = new SearchResult();
        List<Object> searchResults = new ArrayList<Object>();
        // With a null repo no request is made and the result list stays empty, because the
        // placeholder logic in the finally block lives inside this branch.
        if (repo != null) {
            // Any CredentialsRequiredException raised while creating the factory or the request is
            // not caught here and propagates to the caller.
            ApplicationLinkRequestFactory requestFactory = applicationLink.createAuthenticatedRequestFactory(OAuthAuthenticationProvider.class);
            try {
                String url = getQuery(repo, searchQuery, pageSize, ao, constructQuery);
                ApplicationLinkRequest request = requestFactory.createRequest(Request.MethodType.GET, url);
                String response = request.execute(
                        new ApplicationLinkResponseHandler<String>() {
                            @Override
                            public String handle(Response response) throws ResponseException {
                                return response.getResponseBodyAsString();
                            }

                            @Override
                            public String credentialsRequired(Response response) throws ResponseException {
                                // When credentials are needed, the status text is returned in
                                // place of a body and then reaches the XML parser like a normal
                                // response.
                                return response.getStatusText();
                            }
                        }
                );
                XStream xstream = getXStream();
                // If the root element does not map to TabularQueryResult, the cast fails with a
                // RuntimeException, which the catch below handles.
                TabularQueryResult result = (TabularQueryResult) xstream.fromXML(response);
                List<Row> rows = result.getRows();
                if (rows != null && rows.size() > 0) {
                    List<FisheyeSearchResult> fResults = new ArrayList<FisheyeSearchResult>();
                    // A value of -1 marks a column the reply does not contain; it never equals a
                    // loop index, so that column gets no links.
                    int pathIndex = -1;
                    int authorIndex = -1;
                    int csIndex = -1;
                    String rpcUrl = applicationLink.getRpcUrl().toString();
                    // For example, repo "core" and path cell "src/A.java" give rpcUrl +
                    // "/browse/core/src/A.java". Author and changeset cells are appended the same
                    // way to the user and changelog prefixes.
                    String pathUrl = rpcUrl + "/browse/" + repo + "/";
                    String authorUrl = rpcUrl + "/user/";
                    String csUrl = rpcUrl + "/changelog/" + repo + "?cs=";
                    List<Link> headers = new ArrayList<Link>();
                    List<Heading> headings = result.getHeadings();
                    Heading heading;
                    // Each column index is recorded by its heading name. If a name appears twice,
                    // the later index wins.
                    for (int i = 0; i < headings.size(); i++) {
                        heading = headings.get(i);
                        String headingVal = heading.getValue();
                        if ("path".equals(headingVal)) {
                            pathIndex = i;
                        } else if ("author".equals(headingVal)) {
                            authorIndex = i;
                        } else if ("csid".equals(headingVal)) {
                            csIndex = i;
                        }
                        headers.add(new Link(headingVal, null));
                    }
                    // The heading row goes in first, so callers can read column titles from
                    // element 0.
                    fResults.add(new FisheyeSearchResult(headers));

                    String link;
                    for (Row row : rows) {
                        List<Link> rowVals = new ArrayList<Link>();
                        List<Item> items = row.getItem();
                        // Cells are matched to headings by position only. A row with more items
                        // than headings gets plain cells for the extra items.
                        for (int i = 0; i < items.size(); i++) {
                            Item item = items.get(i);
                            link = null;
                            if (i == pathIndex) {
                                link = pathUrl + item.getValue();
                            } else if (i == authorIndex) {
                                link = authorUrl + item.getValue();
                            } else if (i == csIndex) {
                                link = csUrl + item.getValue();
                            }
                            rowVals.add(new Link(item.getValue(), link));
                        }
                        fResults.add(new FisheyeSearchResult(rowVals));
                    }
                    // Rows are added to searchResults only after all of them are built, so an
                    // exception partway through leaves the list empty.
                    searchResults.addAll(fResults);
                }
            } catch (ResponseException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (RuntimeException e) {
                e.printStackTrace();
            } finally {
                // This runs after a success with no rows and after any caught exception. The
                // caller then always receives at least a heading row.
                if (searchResults.size() == 0) {
                    List<Link> headers = new ArrayList<Link>();
                    headers.add(new Link("path", null));
                    searchResults.add(new FisheyeSearchResult(headers));
                }
            }
        }
        searchResult.setResults(searchResults);
        return searchResult;
    }

    /**
     * A new configured instance is built on every call.
     */
    private XStream getXStream() {
        XStream xstream = new XStream();
        // NONE clears all type permissions first, so that only the primitives, null, collections
        // and the listed bean types added after it can be created from the XML.
        xstream.addPermission(NoTypePermission.NONE);
        xstream.addPermission(NullPermission.NULL);
        xstream.addPermission(PrimitiveTypePermission.PRIMITIVES);
        xstream.allowTypeHierarchy(Collection.class);
        xstream.allowTypes(new Class[]{String.class, TabularQueryResult.class, Row.class, Item.class, Heading.class});
        xstream.allowTypesByWildcard(new String[]{"com.obsavan.bean.fisheye.xstream.**"});
        xstream.alias("tabularQueryResult", TabularQueryResult.class);
        xstream.alias("row", Row.class);
        xstream.alias("item", Item.class);
        xstream.alias("heading", Heading.class);
        // Repeated row elements, and item elements inside them, are gathered straight into these
        // fields without a wrapping element.
        xstream.addImplicitCollection(TabularQueryResult.class, "rows");
        xstream.addImplicitCollection(Row.class, "items");
        // These converters fill the values that the search method reads through getValue on each
        // item and heading.
        xstream.registerConverter(new ItemConverter());
        xstream.registerConverter(new HeadingConverter());
        return xstream;
    }

    /**
     * When constructQuery is true, the stored "fisheye" template has %queryString% replaced by the
     * user text before encoding. For example, a template "a %queryString%" with query "b c"
     * becomes "a b c", which is sent as "a+b+c". Repo and pageSize are inserted without encoding.
     */
    private String getQuery(String defaultRepo, String searchQuery, String pageSize, ActiveObjects ao, boolean constructQuery) throws UnsupportedEncodingException {
        if (constructQuery) {
            String querySetting = PropertyUtil.getQueryDefault("fisheye", ao);
            String encodedSearchQuery = querySetting.replace("%queryString%", searchQuery);
            return "/rest-service-fe/search-v1/queryAsRows/" + defaultRepo + "?query=" + URLEncoder.encode(encodedSearchQuery, "UTF-8") + "&maxReturn=" + pageSize;
        } else {
            return "/rest-service-fe/search-v1/queryAsRows/" + defaultRepo + "?query=" + URLEncoder.encode(searchQuery, "UTF-8") + "&maxReturn=" + pageSize;
        }
    }
}
