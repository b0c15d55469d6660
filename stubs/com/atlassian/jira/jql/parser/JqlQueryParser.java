/*
 * Stand-in for JIRA's JQL parser (JIRA is not available here): the query keeps the JQL text.
 */
package com.atlassian.jira.jql.parser;

import com.atlassian.query.Query;

public class JqlQueryParser {
    public Query parseQuery(String jqlQuery) throws JqlParseException {
        return new Query(jqlQuery);
    }
}
