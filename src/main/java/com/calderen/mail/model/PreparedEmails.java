package com.calderen.mail.model;

import com.calderen.database.connection.ConnectionManager;
import com.calderen.mail.manager.PreparedEmailManager;

import java.util.HashMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Process-wide cache of prepared emails keyed by name, shared by every caller.
 */
public class PreparedEmails 
{
    private static final Logger logger = LogManager.getLogger();
    
	public static volatile HashMap<String, PreparedEmail> preparedEmailMap = null;
	
	/**
	 * selectPreparedEmails fills a new map before the field points at it, so readers see the old
	 * map or the whole new one, and a failed load leaves the old map.
	 */
	public static void reloadPreparedEmails()
		throws Exception
	{
	    logger.debug("reloadPreparedEmails()");
		HashMap<String, PreparedEmail> map = new HashMap<String, PreparedEmail>();
        PreparedEmailManager.selectPreparedEmails(map);
        preparedEmailMap = map;
	}
	
	public static void reloadPreparedEmails(ConnectionManager connectionManager)
	    throws Exception
	{
        logger.debug("reloadPreparedEmails(" + connectionManager + ")");
        HashMap<String, PreparedEmail> map = new HashMap<String, PreparedEmail>();
        PreparedEmailManager.selectPreparedEmails(map, connectionManager);
        preparedEmailMap = map;
	}

    /**
     * Adds into a copy of the existing map without clearing it, so entries no longer selected
     * stay; the filled copy then replaces the map.
     */
    public static void loadPreparedEmails()
        throws Exception
    {
        logger.debug("loadPreparedEmails()");
        HashMap<String, PreparedEmail> map = new HashMap<String, PreparedEmail>();
        if (preparedEmailMap != null) {
            map.putAll(preparedEmailMap);
        }
        PreparedEmailManager.selectPreparedEmails(map);
        preparedEmailMap = map;
    }

    /**
     * Loads the map on first use. An unknown name throws rather than returning null.
     */
    public static PreparedEmail getPreparedEmail(String preparedEmailName, ConnectionManager connectionManager)
	    throws Exception
	{
        logger.debug("getPreparedEmail(" + preparedEmailName + ", connectionManager)");
		if (preparedEmailMap == null) { 
			reloadPreparedEmails(connectionManager); 
		}
		if (preparedEmailMap.get(preparedEmailName) != null) {
			return preparedEmailMap.get(preparedEmailName);
		}
		throw new Exception("Could not find prepared email: " + preparedEmailName);
	}
	
	public static PreparedEmail getPreparedEmail(String preparedEmailName)
		throws Exception
	{
        logger.debug("getPreparedEmail('" + preparedEmailName + "')");
		if (preparedEmailMap == null) { 
			reloadPreparedEmails(); 
		}
		if (preparedEmailMap.get(preparedEmailName) != null) {
			return preparedEmailMap.get(preparedEmailName);
		}
		throw new Exception("Could not find prepared email: " + preparedEmailName);
	}

}
