/*
 * Stand-in for the Application Links type of a linked application (JIRA is not available here).
 */
package com.atlassian.applinks.api;

public class ApplicationType {
    private final String i18nKey;

    public ApplicationType(String i18nKey) {
        this.i18nKey = i18nKey;
    }

    /** applinks.jira, applinks.confluence or applinks.fecru */
    public String getI18nKey() {
        return i18nKey;
    }
}
