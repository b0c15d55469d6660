/*
 * Mutable bean for one Confluence search result, holding a type string, two date strings and four
 * Link fields for title, creator, last modifier and space. It has only the implicit no-argument
 * constructor, so every field stays null until its setter is called.
 */
package com.obsavan.bean.confluence;

import com.obsavan.bean.Link;

public class ConfluenceSearchResult
{
    private String type;
    private Link title;
    private Link creator;
    private Link lastModifier;
    /**
     * Both dates are kept as plain strings and never parsed. Whatever text a caller sets comes
     * back unchanged, and no ordering or format check happens here.
     */
    private String createdDate;
    private String lastModifiedDate;
    private Link space;

    public String getType()
    {
        return type;
    }

    public void setType(String type)
    {
        this.type = type;
    }

    public Link getTitle()
    {
        return title;
    }

    public void setTitle(Link title)
    {
        this.title = title;
    }

    public Link getCreator()
    {
        return creator;
    }

    public void setCreator(Link creator)
    {
        this.creator = creator;
    }

    public Link getLastModifier()
    {
        return lastModifier;
    }

    public void setLastModifier(Link lastModifier)
    {
        this.lastModifier = lastModifier;
    }

    public String getCreatedDate()
    {
        return createdDate;
    }

    public void setCreatedDate(String createdDate)
    {
        this.createdDate = createdDate;
    }

    public String getLastModifiedDate()
    {
        return lastModifiedDate;
    }

    public void setLastModifiedDate(String lastModifiedDate)
    {
        this.lastModifiedDate = lastModifiedDate;
    }

    public Link getSpace()
    {
        return space;
    }

    public void setSpace(Link space)
    {
        this.space = space;
    }
}
