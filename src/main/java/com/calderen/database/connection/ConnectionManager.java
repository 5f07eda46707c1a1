package com.calderen.database.connection;

import com.calderen.database.manager.ConnectionPoolManager;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Holds one pooled connection for one unit of work of a manager class. The SQL of each statement
 * is stored in the sql_statement table under the manager's class name and the statement name.
 */
public class ConnectionManager
{
    private static final Logger logger = LogManager.getLogger();

    /** SQL by class name and statement name, as loaded from the sql_statement table. */
    private static HashMap<String, String> statementMap = new HashMap<String, String>();

    private final String className;
    private final Connection connection;

    public static void loadStatements(ConnectionPool connPool) throws SQLException
    {
        HashMap<String, String> statements = new HashMap<String, String>();
        try (Connection conn = connPool.getConnection();
             ResultSet rs = conn.createStatement().executeQuery("SELECT class_name, statement_name, statement FROM sql_statement"))
        {
            while (rs.next())
            {
                statements.put(key(rs.getString(1), rs.getString(2)), rs.getString(3));
            }
        }
        logger.info("  loaded " + statements.size() + " statements");
        statementMap = statements;
    }

    private static String key(String className, String statementName)
    {
        return className + "." + statementName;
    }

    /**
     * Takes a connection, with auto-commit off, from the pool registered for className.
     */
    public ConnectionManager(String className, String statementName) throws SQLException
    {
        logger.debug("(" + className + ", " + statementName + ")");
        this.className = className;
        this.connection = ConnectionPoolManager.getConnectionPool(className).getConnection();
        this.connection.setAutoCommit(false);
    }

    public PreparedStatement loadStatement(String statementName) throws SQLException
    {
        String sql = statementMap.get(key(className, statementName));
        if (sql == null)
        {
            throw new SQLException("No statement " + key(className, statementName));
        }
        return prepareStatement(sql);
    }

    public PreparedStatement prepareStatement(String sql) throws SQLException
    {
        return connection.prepareStatement(sql);
    }

    /**
     * Commits, then closes the connection, which returns it to the pool.
     */
    public void commit() throws SQLException
    {
        try
        {
            connection.commit();
        }
        finally
        {
            connection.close();
        }
    }
}
