/*
 * Stand-in for JIRA's component accessor (JIRA is not available here): the components the host registers.
 */
package com.atlassian.jira.component;

import com.atlassian.jira.security.JiraAuthenticationContext;

import java.util.HashMap;
import java.util.Map;

public final class ComponentAccessor {
    private static final Map<Class<?>, Object> components = new HashMap<Class<?>, Object>();

    /**
     * Components here come only from calls to register, and a type never registered gives null.
     * JIRA's own accessor has no register method and serves the components of its container
     * instead.
     */
    public static <T> void register(Class<T> type, T component) {
        components.put(type, component);
    }

    public static <T> T getComponent(Class<T> type) {
        return type.cast(components.get(type));
    }

    public static JiraAuthenticationContext getJiraAuthenticationContext() {
        return getComponent(JiraAuthenticationContext.class);
    }
}
