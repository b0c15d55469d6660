/*
 * Stand-in for JIRA's module descriptor of a link factory (JIRA is not available here).
 */
package com.atlassian.jira.plugin.webfragment.descriptors;

public class SimpleLinkFactoryModuleDescriptor {
}
