/*
 * Stand-in for JIRA's factory of web-fragment links (JIRA is not available here).
 */
package com.atlassian.jira.plugin.webfragment;

import com.atlassian.crowd.embedded.api.User;
import com.atlassian.jira.plugin.webfragment.descriptors.SimpleLinkFactoryModuleDescriptor;
import com.atlassian.jira.plugin.webfragment.model.SimpleLink;

import java.util.List;
import java.util.Map;

public interface SimpleLinkFactory {
    void init(SimpleLinkFactoryModuleDescriptor descriptor);

    List<SimpleLink> getLinks(User user, Map<String, Object> params);
}
