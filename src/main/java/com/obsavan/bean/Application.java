/*
 * Holds a name, a type string and an Atlassian ApplicationLink as one mutable value. The
 * constructor sets all three, and the setters can change them later. Nothing is checked, so any
 * field may be null.
 */
package com.obsavan.bean;

import com.atlassian.applinks.api.ApplicationLink;

public class Application {
    private String name;
    private String type;
    private ApplicationLink appLink;

    public Application(String name, String type, ApplicationLink appLink) {
        this.name = name;
        this.type = type;
        this.appLink = appLink;
    }
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ApplicationLink getAppLink() {
        return appLink;
    }

    public void setAppLink(ApplicationLink appLink) {
        this.appLink = appLink;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
