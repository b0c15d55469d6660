/*
 * One table row holding a list of Item; getItem returns the whole list.
 */
package com.obsavan.bean.fisheye.xstream;

import java.util.List;

public class Row {
    private List<Item> items;

    public List<Item> getItem() {
        return items;
    }
}
