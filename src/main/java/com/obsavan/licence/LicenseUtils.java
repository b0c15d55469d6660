/*
 * Checks the add-on licence, held by a lazily created ObsaVanLicenseManager, against the running
 * Jira server and the stored application links. isValid requires that the licence info string
 * equals Jira's server id and that the consumer amount is either 1000 or exactly the number of app
 * links. isEnterprise looks only at the 1000 case. A missing licence makes both checks return
 * false.
 */
package com.obsavan.licence;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.license.JiraLicenseManager;
import com.obsavan.util.PropertyUtil;

import de.schlichtherle.license.LicenseContent;

public final class LicenseUtils
{
    /**
     * Created on the first call to getjTricksLicenseManager and then reused by every static check.
     */
    private static ObsaVanLicenseManager obsaVanLicenseManager;
    
    public static boolean isValid(ActiveObjects ao)
    {
        final LicenseContent lc = getjTricksLicenseManager().getLicenseContent();
        if (lc != null)
        {
            final String serverId = lc.getInfo();
            final int appCnt = lc.getConsumerAmount();
            return isValid(serverId) && isValidNoOfApps(appCnt, ao);
        }
        return false;
    }
    
    private static boolean isValidNoOfApps(int appCnt, ActiveObjects ao)
    {
        // For example, a licence for 3 passes only while exactly 3 app links are stored, while
        // 1000 passes for any number of links.
        return appCnt == 1000 || appCnt == PropertyUtil.getAppLinks(ao).size(); 
    }
    
    private static boolean isValid(String serverId)
    {
        JiraLicenseManager licenseManager = ComponentAccessor.getComponent(JiraLicenseManager.class);
        return licenseManager.getServerId().equals(serverId);
    }
    
    public static boolean isEnterprise()
    {
        final LicenseContent lc = getjTricksLicenseManager().getLicenseContent();
        if (lc != null)
        {
            int appCount = lc.getConsumerAmount();
            return appCount == 1000;
        }
        return false;
    }
    
    public static ObsaVanLicenseManager getjTricksLicenseManager()
    {
        if (obsaVanLicenseManager == null)
        {
            obsaVanLicenseManager = new ObsaVanLicenseManager();
        }
        return obsaVanLicenseManager;
    }
}
