/*
 * Provides a java.util.prefs node tree whose values live as text entries in JIRA's application
 * property set. AbstractPreferences drives every operation and calls the SPI methods here. Get,
 * put and remove all go through getFullPath, which folds the node's absolute path into the key, so
 * all nodes of one tree share a single property set without clashing. The PropertiesManager is
 * looked up lazily on first access.
 */
package com.obsavan.licence;

import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.config.properties.PropertiesManager;
import com.opensymphony.module.propertyset.PropertySet;

import java.util.prefs.AbstractPreferences;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

public class JIRAPreferences extends AbstractPreferences
{
    private static final String PREFIX = "java.util.prefs.atla-search:";

    private PropertiesManager propertiesManager;

    /**
     * Creates a new root peer for the JIRA application.
     */
    protected JIRAPreferences()
    {
        // A null parent with an empty name is the form AbstractPreferences requires for a root
        // node.
        super(null, "");
    }

    /**
     * Creates a peer for the specified <code>parent</code> and <code>name</code>
     *
     * @param parent The parent AbstractPreferences instance
     * @param     name The name of this Preferences instance
     */
    protected JIRAPreferences(final AbstractPreferences parent, final String name)
    {
        super(parent, name);
    }

    /**
     * Builds an absolute path from the class's package, so the node resolves from the root
     * whichever node it is called on: com.obsavan.licence.Foo gives "/com/obsavan/licence", and a
     * class with no dot gives "/<unnamed>".
     */
    public Preferences nodeForPackage(final Class<?> clazz)
    {
        final StringBuffer path = new StringBuffer("/");
        final String classname = clazz.getName();
        final int lastDot = classname.lastIndexOf('.');

        if (lastDot == -1)
            path.append("<unnamed>");
        else
            path.append(classname.substring(0, lastDot).replaceAll("\\.", "/"));

        return node(path.toString());
    }

    @Override
    protected AbstractPreferences childSpi(final String name)
    {
        return new JIRAPreferences(this, name);
    }

    @Override
    protected String[] childrenNamesSpi() throws BackingStoreException
    {
        return null;
    }

    @Override
    protected void flushSpi() throws BackingStoreException
    {
        // Not implemented, we have no backing store to flush.
    }

    @Override
    protected String getSpi(final String key)
    {
        // A null from the property set makes AbstractPreferences.get return the caller's default.
        return getPropertySet().getText(getFullPath(key));
    }

    @Override
    protected String[] keysSpi() throws BackingStoreException
    {
        // Not supported
        return null;
    }

    @Override
    protected void putSpi(final String key, final String value)
    {
        getPropertySet().setText(getFullPath(key), value);
    }

    @Override
    protected void removeNodeSpi() throws BackingStoreException
    {
    }

    @Override
    protected void removeSpi(final String key)
    {
        getPropertySet().setText(getFullPath(key), null);
    }

    @Override
    protected void syncSpi() throws BackingStoreException
    {
        // Not implemented, we have no backing store to flush/sync with!
    }

    private String getFullPath(final String key)
    {
        // For node "/com/obsavan" and key "k" this yields PREFIX + "/com/obsavan//k"; the root's
        // path is "/", giving PREFIX + "///k".
        return PREFIX + absolutePath() + "//" + key;
    }

    private PropertySet getPropertySet()
    {
        // Resolved once per node instance and then reused; each child node does its own lookup.
        if (propertiesManager == null)
        {
            propertiesManager = ComponentAccessor.getComponent(PropertiesManager.class);
        }
        return propertiesManager.getPropertySet();
    }

}
