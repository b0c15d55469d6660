/*
 * A table made of a Heading list and a Row list; both have getters only, with no setters.
 */
package com.obsavan.bean.fisheye.xstream;

import java.util.List;

public class TabularQueryResult {
    private List<Heading> headings;
    private List<Row> rows;

    public List<Heading> getHeadings() {
        return headings;
    }

    public List<Row> getRows() {
        return rows;
    }
}
