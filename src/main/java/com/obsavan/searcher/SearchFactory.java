/*
 * Picks a Searcher from the application link's type key. No link gives a SelfSearcher, and
 * applinks.confluence, applinks.fecru and applinks.jira map to their searchers. Any other type
 * yields null, which callers must check. A new instance is built on each call.
 */
package com.obsavan.searcher;

import com.atlassian.applinks.api.ApplicationLink;
import com.obsavan.searcher.impl.ConfluenceSearcher;
import com.obsavan.searcher.impl.FecruSearcher;
import com.obsavan.searcher.impl.JIRASearcher;
import com.obsavan.searcher.impl.SelfSearcher;

public class SearchFactory
{
    public static Searcher getSearcher(ApplicationLink appLink)
    {
        if (appLink == null)
        {
            return new SelfSearcher();
        }
        
        String appType = appLink.getType().getI18nKey();
        if (appType.equals("applinks.confluence"))
        {
            return new ConfluenceSearcher();
        }
        if (appType.equals("applinks.fecru"))
        {
            return new FecruSearcher();
        }
        if (appType.equals("applinks.jira"))
        {
            return new JIRASearcher();
        }
        return null;
    }
}
