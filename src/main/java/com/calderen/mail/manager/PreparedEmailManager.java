package com.calderen.mail.manager;

import com.calderen.database.connection.ConnectionManager;
import com.calderen.mail.model.PreparedEmail;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Class used as an interface between java objects and database.
 * <code>PreparedEmailManager</code> uses the 
 * {@link com.calderen.database.connection.ConnectionManager}
 * class to manage a connection to caldeRen database to insert, update, delete
 * and retrieve {@link PreparedEmail} objects.
 */
public class PreparedEmailManager {
	
	/** Private instance of logger used to log exception errors. */
	private final static Logger logger = LogManager.getLogger();
	
	/** Name of class used to place a value in connection pool register. */
	private final static String className = PreparedEmailManager.class.getSimpleName();
	
	
	/** Statement used for selecting data from prepared_email table. */
	private final static String selectPreparedEmails = "selectPreparedEmails";
	
	/** Statement used for selecting data from prepared_email table. */
	private final static String selectPreparedEmail = "selectPreparedEmail";
	
	/** Statement used for updating data in prepared_email table. */
	private final static String updatePreparedEmail = "updatePreparedEmail";	
	
	/** Statement used for inserting data into prepared_email table. */
	private final static String insertPreparedEmail = "insertPreparedEmail";	
	
	/** Statement used for deleting data from prepared_email table. */
	private final static String deletePreparedEmail = "deletePreparedEmail";	

	/**
	 * Adds <code>PreparedEmail</code> objects to <code>preparedEmailMap</code>.
	 * Uses <code>connectionManager</code> to retrieve data from prepared_email 
	 * table.
	 * 
	 * @param 	preparedEmailMap A map that will be populated with 
	 * 			<code>PreparedEmail</code> objects.
	 * @param	connectionManager Connection manager is used to retrieve and 
	 * 			store values housed within PreparedEmail database table. 
	 * @throws  SQLException If unable to retrieve data from database.
	 * @throws	Exception If unable to maintain a connection.
	 */
	public static void selectPreparedEmails(HashMap<String, PreparedEmail> preparedEmailMap, ConnectionManager connectionManager) throws SQLException, Exception {
		logger.debug("selectPreparedEmails(preparedEmailMap, connectionManager)");
		
		// Any exception from loading, executing or reading is logged and rethrown. On a failure
		// part-way through, the map keeps the rows added before it, and the caller gets the error.
		try {
			//Load prepared statement from connectionManager.
			PreparedStatement preparedStatement = connectionManager.loadStatement(selectPreparedEmails);
			//Execute prepared statement.
			ResultSet resultSet = preparedStatement.executeQuery();

			//Assign column values to the variable fields of PreparedEmail object.
			while (resultSet.next()) {
				// Columns are read by position: 1 name, 2 subject, 3 body, 4 description. The name
				// is the map key, so a later row with a repeated name replaces the earlier entry.
				// Entries already in the map from the caller are kept unless a row has the same
				// name.
				PreparedEmail preparedEmail = new PreparedEmail();
				preparedEmail.setName(resultSet.getString(1));
				preparedEmail.setSubject(resultSet.getString(2));
				preparedEmail.setBody(resultSet.getString(3));
				preparedEmail.setDescription(resultSet.getString(4));
				logger.debug("preparedEmailMap.put(" + preparedEmail.getName() + ", preparedEmail)");
				//Add prepared email to map.
				preparedEmailMap.put(preparedEmail.getName(), preparedEmail);
			}

			logger.debug("preparedEmailMap.size() = " + preparedEmailMap.size());
		} catch (Exception exception) {
			logger.error(exception);
			exception.printStackTrace();
			throw exception;
		} finally {
			// The caller supplies connectionManager. This method commits on it in every case but
			// never creates one of its own.
			connectionManager.commit();
		}
	
		
	}

	/**
	 * Adds <code>PreparedEmail</code> objects to <code>preparedEmailMap</code>.
	 * Obtains connection from connection pool to retrieve data from prepared_email
	 * table.
	 * 
	 * @param 	preparedEmailMap A map that will be populated with 
	 * 			<code>PreparedEmail</code> objects. 
	 * @throws  SQLException if unable to retrieve data from database.
	 * @throws 	Exception if connection pool does not provide available
	 * 			connection.
	 */
	public static void selectPreparedEmails(HashMap<String, PreparedEmail> preparedEmailMap) throws SQLException, Exception {
		logger.debug("selectPreparedEmails(preparedEmailMap)");

		//Obtain an available connection from connection pool.
		ConnectionManager connMgr = new ConnectionManager(className, selectPreparedEmails);

		// Same as the overload above, except that the connection manager is created here under
		// this class name and statement key. Failures are likewise logged and rethrown.
		try {
			//Load prepared statement from connectionManager.
			PreparedStatement stmt = connMgr.loadStatement(selectPreparedEmails);
			//Execute prepared statement.
			ResultSet rs = stmt.executeQuery();

			//Assign column values to the variable fields of PreparedEmail object.
			while (rs.next()) {
				PreparedEmail preparedEmail = new PreparedEmail();
				// Same column order as the other overload. A repeated name overwrites the earlier
				// map entry.
				preparedEmail.setName(rs.getString(1));
				preparedEmail.setSubject(rs.getString(2));
				preparedEmail.setBody(rs.getString(3));
				preparedEmail.setDescription(rs.getString(4));
				logger.debug("preparedEmailMap.put('" + preparedEmail.getName() + "', preparedEmail)");
				//Add prepared email to map.
				preparedEmailMap.put(preparedEmail.getName(), preparedEmail); 
			}

			logger.debug("preparedEmailMap.size() = " + preparedEmailMap.size());
		} catch (Exception exception) {
			logger.error(exception);
			exception.printStackTrace();
			throw exception;
		} finally {
			//Return connection to the pool.
			connMgr.commit();
		}

	}
	
	/**
	 * Adds subject, body and description data to <code>preparedEmail</code> 
	 * variable.
	 * 
	 * @param 	preparedEmail Retrieved with name equal to 
	 * 			<code>preparedEmail.getName()</code>.
	 * @throws 	SQLException if unable to retrieve data from database.
	 * @throws 	Exception if connection pool does not provide available
	 * 			connection.
	 */
	public static void selectPreparedEmail(PreparedEmail preparedEmail) throws SQLException, Exception {
		logger.debug("selectPreparedEmail(" + preparedEmail + ")");

		//Obtain an available connection from connection pool.
		ConnectionManager connMgr = new ConnectionManager(className, selectPreparedEmail);

		// There is no catch here, so query errors reach the caller, as in selectPreparedEmails.
		// The commit in finally still runs.
		try {
			//Load prepared statement from connectionManager.
			PreparedStatement stmt = connMgr.loadStatement(selectPreparedEmail);
			// The name is the only parameter. The returned columns start at subject, so the name
			// is not read back.
			stmt.setString(1, preparedEmail.getName());

			//Execute prepared statement.
			ResultSet rs = stmt.executeQuery();

			// Only the first matching row is used. If nothing matches, preparedEmail keeps
			// whatever subject, body and description it already held.
			if (rs.next()) {
				preparedEmail.setSubject(rs.getString(1));
				preparedEmail.setBody(rs.getString(2));
				preparedEmail.setDescription(rs.getString(3));
			} 
		} finally {
			//Return connection to the pool.
			connMgr.commit();
		}

	}

	/**
	 * Updates the prepared_email record whose name equals 
	 * <code>preparedEmail.getName()</code> with the new name, subject, body 
	 * and description from <code>preparedEmail</code>.
	 * 
	 * @param 	preparedEmail
	 * @throws 	SQLException if unable to retrieve data from database.
	 * @throws	Exception if connection pool does not provide available
	 * 			connection.
	 */
	public static void updatePreparedEmail(PreparedEmail preparedEmail) throws SQLException, Exception {
		logger.debug("updatePreparedEmail(" + preparedEmail + ")");

		//Obtain an available connection from connection pool.
		ConnectionManager connMgr = new ConnectionManager(className, updatePreparedEmail);

		try {
			//Load prepared statement from connectionManager.
			PreparedStatement stmt = connMgr.loadStatement(updatePreparedEmail);
			// The new name is bound first and the current name last, as the match key. If
			// getNameNew equals getName, the name is left as it is.
			stmt.setString(1, preparedEmail.getNameNew());
			stmt.setString(2, preparedEmail.getSubject());
			stmt.setString(3, preparedEmail.getBody());
			stmt.setString(4, preparedEmail.getDescription());
			stmt.setString(5, preparedEmail.getName());

			//Execute prepared statement.
			stmt.executeUpdate();
		} finally {
			//Return connection to the pool.
			connMgr.commit();
		}
	}
	
	/**
	 * Inserts data into prepared_email database with name, subject, body 
	 * and description from <code>preparedEmail</code> variable. 
	 * 
	 * @param 	preparedEmail
	 * @throws 	SQLException if unable to retrieve data from database.
	 * @throws 	Exception if connection pool does not provide available
	 * 			connection.
	 */
	public static void insertPreparedEmail(PreparedEmail preparedEmail) throws SQLException, Exception {
		logger.debug("insertPreparedEmail(" + preparedEmail + ")");

		//Obtain an available connection from connection pool.
		ConnectionManager connMgr = new ConnectionManager(className, insertPreparedEmail);

		try {
			//Load prepared statement from connectionManager.
			PreparedStatement stmt = connMgr.loadStatement(insertPreparedEmail);
			// The parameter order name, subject, body, description must match the placeholders of
			// the insertPreparedEmail statement.
			stmt.setString(1, preparedEmail.getName());
			stmt.setString(2, preparedEmail.getSubject());
			stmt.setString(3, preparedEmail.getBody());
			stmt.setString(4, preparedEmail.getDescription());

			//Execute prepared statement.
			stmt.executeUpdate();
		} finally {
			//Return connection to the pool.
			connMgr.commit();
		}
	}

	/**
	 * Deletes record from prepared_email database based off of <code>name</code>.
	 * 
	 * @param 	name
	 * @throws 	SQLException if unable to retrieve data from database.
	 * @throws 	Exception if connection pool does not provide available
	 * 			connection.
	 */
	public static void deletePreparedEmail(String name) throws SQLException, Exception {
		logger.debug("deletePreparedEmail('" + name + "')");

		//Obtain an available connection from connection pool.
		ConnectionManager connMgr = new ConnectionManager(className, deletePreparedEmail);

		try {
			//Load prepared statement from connectionManager.
			PreparedStatement stmt = connMgr.loadStatement(deletePreparedEmail);
			// The affected row count is not read, so a name with no matching record returns
			// normally.
			stmt.setString(1, name);

			//Execute prepared statement.
			stmt.executeUpdate();
		} finally {
			//Return connection to the pool.
			connMgr.commit();
		}

	}
}
