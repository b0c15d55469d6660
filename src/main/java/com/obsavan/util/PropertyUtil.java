/*
 * Stores and reads the plugin's settings as ActiveObjects entities: a set of application link
 * URLs, one query default per application type, one default repository per link, and one shared
 * record of paging and local-search options. Save methods reuse the first matching row or create
 * one, so saving the same key again overwrites it instead of adding a row. Read methods fall back
 * to fixed defaults when nothing is stored, so they can be called before any save.
 */
package com.obsavan.util;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.obsavan.entity.AppLinks;
import com.obsavan.entity.ConfigData;
import com.obsavan.entity.DefaultRepo;
import com.obsavan.entity.QueryDefaults;
import com.opensymphony.util.TextUtils;

import java.util.ArrayList;
import java.util.List;

import net.java.ao.Query;

public class PropertyUtil {

   /**
    * Replaces the whole stored set: all existing rows are deleted first, then one row is created
    * per entry. The table ends up mirroring the list, duplicates included, and an empty list
    * clears it.
    */
   public static void saveAppLinks(List<String> appLinks, ActiveObjects ao) {
      AppLinks[] configs = ao.find(AppLinks.class);
      if (configs != null) {
         ao.delete(configs);
      }
      for (String app : appLinks) {
         AppLinks appLink = ao.create(AppLinks.class);
         appLink.setAppLink(app);
         appLink.save();
      }
   }

   /**
    * Never returns null; with nothing stored the list is empty.
    */
   public static List<String> getAppLinks(ActiveObjects ao) {
      List<String> appLinks = new ArrayList<String>();
      AppLinks[] configs = ao.find(AppLinks.class);
      if (configs != null && configs.length > 0) {
         for (AppLinks config : configs) {
            appLinks.add(config.getAppLink());
         }
      }
      return appLinks;
   }

   /**
    * Keyed by appType: the first row whose APP_TYPE matches is reused, otherwise a new row is
    * created. The setting is trimmed before storing, so " x " is saved as "x".
    */
   public static void saveQueryDefault(String appType, String querySetting, ActiveObjects ao) {
      QueryDefaults queryDefaults = getQueryDefaults(appType, ao);
      if (queryDefaults == null) {
         queryDefaults = ao.create(QueryDefaults.class);
      }
      queryDefaults.setAppType(appType);
      queryDefaults.setQuerySettings(querySetting.trim());
      queryDefaults.save();
   }

   /**
    * A stored setting wins only if TextUtils.stringSet accepts it. Otherwise jira, confluence and
    * fisheye get a built-in default, and any other type gets "".
    */
   public static String getQueryDefault(String appType, ActiveObjects ao) {
      QueryDefaults queryDefaults = getQueryDefaults(appType, ao);
      if (queryDefaults != null && TextUtils.stringSet(queryDefaults.getQuerySettings())) {
         return queryDefaults.getQuerySettings();
      }
      // The jira and fisheye defaults contain literal %queryString% tokens that this method leaves
      // as they are; the confluence default is a comma-separated list of content types.
      if (appType.equals("jira")) {
         return "summary ~ \"%queryString%\" OR description ~ \"%queryString%\" OR comment ~ \"%queryString%\"";
      } else if (appType.equals("confluence")) {
         return "userinfo,page,comment,blogpost,attachment";
      } else if (appType.equals("fisheye")) {
         return "select revisions from dir / where (is head and (content matches \"%queryString%\" or comment matches \"%queryString%\")) order by date " +
                " desc " + " group by changeset return path, revision, author, date, csid";
      }
      return "";
   }

   /**
    * If several rows share an appType, only the first one returned is used; null means none is
    * stored.
    */
   private static QueryDefaults getQueryDefaults(String appType, ActiveObjects ao) {
      QueryDefaults[] queryDefaults = ao.find(QueryDefaults.class,
                Query.select().where("\"APP_TYPE\" = ?", appType));
      return (queryDefaults == null || queryDefaults.length == 0) ? null : queryDefaults[0];
   }


   /**
    * Follows the same reuse-or-create pattern as saveQueryDefault, keyed by the link string in
    * APP_LINK.
    */
   public static void saveDefaultRepo(String fisheyeLink, String repo, ActiveObjects ao) {
      DefaultRepo defaultRepo = getDefaultRepos(fisheyeLink, ao);
      if (defaultRepo == null) {
         defaultRepo = ao.create(DefaultRepo.class);
      }
      defaultRepo.setAppLink(fisheyeLink);
      defaultRepo.setRepo(repo);
      defaultRepo.save();
   }

   /**
    * Gives null, not "", when no repository is stored for the link.
    */
   public static String getDefaultRepo(String fisheyeLink, ActiveObjects ao) {
      DefaultRepo defaultRepo = getDefaultRepos(fisheyeLink, ao);
      return (defaultRepo == null) ? null : defaultRepo.getRepo();
   }

   private static DefaultRepo getDefaultRepos(String fisheyeLink, ActiveObjects ao) {
      DefaultRepo[] defaultRepos = ao.find(DefaultRepo.class,
                Query.select().where("\"APP_LINK\" = ?", fisheyeLink));
      return (defaultRepos == null || defaultRepos.length == 0) ? null : defaultRepos[0];
   }

   /**
    * All three options sit on one ConfigData row, so each save overwrites the earlier values.
    */
   public static void saveConfigData(String resultsPerPage, String maxResults, String searchLocal, ActiveObjects ao) {
      ConfigData configData = getConfigData(ao);
      configData.setResultsPerPage(resultsPerPage);
      configData.setMaxResults(maxResults);
      configData.setSearchLocal(searchLocal);
      configData.save();
   }

   /**
    * Unlike the other lookups this never returns null: it creates a row when none exists, and the
    * caller must save it.
    */
   private static ConfigData getConfigData(ActiveObjects ao) {
      ConfigData[] configDatas = ao.find(ConfigData.class);
      ConfigData configData;
      if (configDatas == null || configDatas.length == 0) {
         configData = ao.create(ConfigData.class);
      } else {
         configData = configDatas[0];
      }
      return configData;
   }

   /**
    * With no row stored the defaults are "50" here, "50" for max results and "No" for local
    * search; once a row exists its values are returned as stored.
    */
   public static String getResultsPerPage(ActiveObjects ao) {
      ConfigData[] configDatas = ao.find(ConfigData.class);
      return (configDatas == null || configDatas.length == 0) ? "50" : configDatas[0].getResultsPerPage();
   }

   public static String getMaxResults(ActiveObjects ao) {
      ConfigData[] configDatas = ao.find(ConfigData.class);
      return (configDatas == null || configDatas.length == 0) ? "50" : configDatas[0].getMaxResults();
   }

   public static String getSearchLocal(ActiveObjects ao) {
      ConfigData[] configDatas = ao.find(ConfigData.class);
      return (configDatas == null || configDatas.length == 0) ? "No" : configDatas[0].getSearchLocal();
   }
}
