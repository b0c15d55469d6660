/*
 * Mutable bean for one Crucible review row: id, author and moderator are Link values pairing a
 * label with a URL, while name, state, created and due are plain strings.
 */
package com.obsavan.bean.crucible;

import com.obsavan.bean.Link;

public class CrucibleSearchResult {
    private Link id;
    private String name;
    private String state;
    private Link author;
    private Link moderator;
    /**
     * The created and due values are strings stored as given; nothing here parses them as dates.
     */
    private String created;
    private String due;

    public Link getId() {
        return id;
    }

    public void setId(Link id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public Link getAuthor() {
        return author;
    }

    public void setAuthor(Link author) {
        this.author = author;
    }

    public Link getModerator() {
        return moderator;
    }

    public void setModerator(Link moderator) {
        this.moderator = moderator;
    }

    public String getCreated() {
        return created;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public String getDue() {
        return due;
    }

    public void setDue(String due) {
        this.due = due;
    }
}
