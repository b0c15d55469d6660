/*
 * Stand-in for JIRA's JSONArray (JIRA is not available here): a thin wrapper over org.json.
 */
package com.atlassian.jira.util.json;

public class JSONArray {
    private final org.json.JSONArray json;

    JSONArray(org.json.JSONArray json) {
        this.json = json;
    }

    public int length() {
        return json.length();
    }

    public JSONObject getJSONObject(int index) throws JSONException {
        try {
            return new JSONObject(json.getJSONObject(index));
        } catch (org.json.JSONException e) {
            throw new JSONException(e);
        }
    }
}
