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
    
	public static HashMap<String, PreparedEmail> preparedEmailMap = null;
	
	/**
	 * The field points at the new, still empty map before selectPreparedEmails fills it.
	 */
	public static void reloadPreparedEmails()
		throws Exception
	{
	    logger.debug("reloadPreparedEmails()");
		preparedEmailMap = new HashMap<String, PreparedEmail>();
        PreparedEmailManager.selectPreparedEmails(preparedEmailMap);
	}
	
	public static void reloadPreparedEmails(ConnectionManager connectionManager)
	    throws Exception
	{
        logger.debug("reloadPreparedEmails(" + connectionManager + ")");
        preparedEmailMap = new HashMap<String, PreparedEmail>();
        PreparedEmailManager.selectPreparedEmails(preparedEmailMap, connectionManager);
	}

    /**
     * Adds into the existing map without clearing it, so entries no longer selected stay.
     */
    public static void loadPreparedEmails()
        throws Exception
    {
        logger.debug("loadPreparedEmails()");
        if (preparedEmailMap == null) {
            preparedEmailMap = new HashMap<String, PreparedEmail>();
        }
        PreparedEmailManager.selectPreparedEmails(preparedEmailMap);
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
