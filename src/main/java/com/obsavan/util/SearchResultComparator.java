/*
 * Orders Confluence search results by their type string, so sorting with it groups results of one
 * type together.
 */
package com.obsavan.util;

import com.obsavan.bean.confluence.ConfluenceSearchResult;

import java.util.Comparator;

public class SearchResultComparator implements Comparator<ConfluenceSearchResult> {
   public int compare(ConfluenceSearchResult result1, ConfluenceSearchResult result2) {
      return result1.getType().compareTo(result2.getType());
   }
}
