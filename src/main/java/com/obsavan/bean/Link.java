/*
 * Immutable pair of a label and a URL, used by the result beans for fields shown as links.
 */
package com.obsavan.bean;

public class Link {
    private String label;
    private String url;

    public Link(String label, String url) {
        this.label = label;
        this.url = url;
    }

    public String getLabel() {
        return label;
    }

    public String getUrl() {
        return url;
    }
}
