/*
 * Stores a list of Link by reference, so later changes the caller makes to it show through
 * getHeaderOrRows.
 */
package com.obsavan.bean.fisheye;

import com.obsavan.bean.Link;

import java.util.List;

public class FisheyeSearchResult {
    private List<Link> headerOrRows;

    public FisheyeSearchResult(List<Link> headerOrRows) {
        this.setHeaderOrRows(headerOrRows);
    }

    public List<Link> getHeaderOrRows() {
        return headerOrRows;
    }

    public void setHeaderOrRows(List<Link> headerOrRows) {
        this.headerOrRows = headerOrRows;
    }


}
