/*
 * Wraps a DBCP BasicDataSource configured from four init properties. ClassManager.init and
 * ConnectionManager.loadStatements read their tables through getConnection, and
 * ConnectionPoolManager registers this one pool for every class name.
 */
package com.calderen.database.connection;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;

import org.apache.commons.dbcp2.BasicDataSource;

/**
 * JDBC connection pool built from the init properties db.driver, db.url, db.username and
 * db.password.
 */
public class ConnectionPool
{
    private final BasicDataSource dataSource = new BasicDataSource();

    public ConnectionPool(Properties init) throws Exception
    {
        dataSource.setDriverClassName(init.getProperty("db.driver"));
        dataSource.setUrl(init.getProperty("db.url"));
        dataSource.setUsername(init.getProperty("db.username"));
        dataSource.setPassword(init.getProperty("db.password"));
    }

    /**
     * Each call borrows a pooled connection; the caller must close it, which hands it back to the
     * pool instead of ending it.
     */
    public Connection getConnection() throws SQLException
    {
        return dataSource.getConnection();
    }

    public String toString()
    {
        return dataSource.getUrl() + " as " + dataSource.getUsername();
    }
}
