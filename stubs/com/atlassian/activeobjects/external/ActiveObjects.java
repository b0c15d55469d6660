/*
 * Stand-in for JIRA's ActiveObjects component (JIRA is not available here).
 * It hands on to Java.net ActiveObjects' EntityManager over an HSQLDB database.
 */
package com.atlassian.activeobjects.external;

import java.sql.SQLException;

import net.java.ao.EntityManager;
import net.java.ao.Query;
import net.java.ao.RawEntity;
import net.java.ao.schema.UnderscoreFieldNameConverter;
import net.java.ao.schema.UnderscoreTableNameConverter;

public class ActiveObjects {
    private final EntityManager entityManager;

    /**
     * @param jdbcUrl  the HSQLDB database, in memory or in a file
     * @param entities the entities of the plug-in's ao module, migrated at once
     */
    public ActiveObjects(String jdbcUrl, Class<? extends RawEntity<?>>... entities) {
        entityManager = new EntityManager(jdbcUrl, "SA", "");
        entityManager.setFieldNameConverter(new UnderscoreFieldNameConverter(true));
        entityManager.setTableNameConverter(new UnderscoreTableNameConverter(true));
        try {
            entityManager.migrate(entities);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    public <T extends RawEntity<K>, K> T[] find(Class<T> type) {
        try {
            return entityManager.find(type);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    public <T extends RawEntity<K>, K> T[] find(Class<T> type, Query query) {
        try {
            return entityManager.find(type, query);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    public <T extends RawEntity<K>, K> T create(Class<T> type) {
        try {
            return entityManager.create(type);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    public void delete(RawEntity<?>... entities) {
        try {
            entityManager.delete(entities);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }
}
