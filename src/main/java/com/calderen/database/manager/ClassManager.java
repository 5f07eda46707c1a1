/*
 * Reads the java_class table into a sorted name-to-Class map.
 * ConnectionPoolManager.initConnectionPoolMap walks that map to register a pool per name, so init
 * has to run before that register is built.
 */
package com.calderen.database.manager;

import com.calderen.database.connection.ConnectionPool;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.TreeMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Map from the names in the java_class table to the classes they name.
 */
public class ClassManager
{
    private static final Logger logger = LogManager.getLogger();

    public static TreeMap<String, Class<?>> classMap = new TreeMap<String, Class<?>>();

    public static void init(ConnectionPool connPool) throws Exception
    {
        // Fills a fresh map and assigns it to classMap only after every row has resolved. If
        // Class.forName throws for any row, the previous map stays in place.
        TreeMap<String, Class<?>> classes = new TreeMap<String, Class<?>>();
        try (Connection conn = connPool.getConnection();
             ResultSet rs = conn.createStatement().executeQuery("SELECT name, class_name FROM java_class"))
        {
            while (rs.next())
            {
                classes.put(rs.getString(1), Class.forName(rs.getString(2)));
            }
        }
        logger.info("  classes: " + classes.keySet());
        classMap = classes;
    }
}
