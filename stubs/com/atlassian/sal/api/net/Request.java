/*
 * Stand-in for JIRA's SAL request type (JIRA is not available here): only its methods.
 */
package com.atlassian.sal.api.net;

public interface Request {
    enum MethodType {
        GET
    }
}
