package com.calderen.database.manager;

import com.calderen.database.connection.ConnectionPool;

import java.util.HashMap;

/**
 * Connection pool register: the pool that each class of ClassManager takes its connections from.
 */
public class ConnectionPoolManager
{
    private static HashMap<String, ConnectionPool> connectionPoolMap = new HashMap<String, ConnectionPool>();

    public static void initConnectionPoolMap(ConnectionPool connPool)
    {
        for (String className : ClassManager.classMap.keySet())
        {
            connectionPoolMap.put(className, connPool);
        }
    }

    public static ConnectionPool getConnectionPool(String className)
    {
        return connectionPoolMap.get(className);
    }
}
