/*
 * Immutable wrapper for one row item's text, fixed by its constructor.
 */
package com.obsavan.bean.fisheye.xstream;

public class Item {
    private String value;

    public Item(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
