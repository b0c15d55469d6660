/*
 * Mutable bean for one JIRA issue row: key, reporter and assignee are Link values pairing a label
 * with a URL, and summary, status and priority are strings; each getter returns what its setter
 * last stored, or null until then.
 */
package com.obsavan.bean.jira;

import com.obsavan.bean.Link;

public class JIRASearchResult {
    private Link key;
    private String summary;
    private Link reporter;
    private Link assignee;
    private String status;
    private String priority;

    public Link getKey() {
        return key;
    }

    public void setKey(Link key) {
        this.key = key;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public Link getReporter() {
        return reporter;
    }

    public void setReporter(Link reporter) {
        this.reporter = reporter;
    }

    public Link getAssignee() {
        return assignee;
    }

    public void setAssignee(Link assignee) {
        this.assignee = assignee;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getPriority() {
        return priority;
    }

    public void setPriority(String priority) {
        this.priority = priority;
    }
}
