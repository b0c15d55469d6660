/*
 * Declares one lookup: the repository names reachable through a given application link.
 */
package com.obsavan.manager;

import com.atlassian.applinks.api.ApplicationLink;

import java.util.List;

public interface FisheyeManager
{
    List<String> getRepos(ApplicationLink appLink);
}
