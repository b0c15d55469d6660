/*
 * Immutable wrapper for one heading's text, fixed by its constructor.
 */
package com.obsavan.bean.fisheye.xstream;

public class Heading {
    private String value;

    public Heading(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
