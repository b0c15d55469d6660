/*
 * Stand-in for JIRA's properties manager (JIRA is not available here): its PropertySet is kept in memory.
 */
package com.atlassian.jira.config.properties;

import com.opensymphony.module.propertyset.PropertySet;
import com.opensymphony.module.propertyset.memory.MemoryPropertySet;

public class PropertiesManager {
    private final MemoryPropertySet propertySet = new MemoryPropertySet();

    public PropertiesManager() {
        propertySet.init(null, null);
    }

    public PropertySet getPropertySet() {
        return propertySet;
    }
}
