package com.calderen.mail.manager;

import com.calderen.database.connection.ConnectionManager;
import com.calderen.mail.model.User;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Static data access for users. Each method opens its own ConnectionManager under this class name
 * and a statement key, and commits in finally, so the commit runs even when the query throws.
 */
public class UserManager {
	
	private final static Logger logger = LogManager.getLogger();
	private final static String className = UserManager.class.getSimpleName();

	private final static String selectEmailAddresses = "selectEmailAddresses";
	private final static String selectDistinctEmailAddresses = "selectDistinctEmailAddresses";
	private final static String selectDistinctFirstNameLastNameEmail = "selectDistinctFirstNameLastNameEmail";
	private final static String selectDistinctIdFirstNameLastNameEmailSubscribed = "selectDistinctIdFirstNameLastNameEmailSubscribed";
	private final static String updateUserLogout = "updateUserLogout";
	private final static String selectIdUsernamePasswordByUsername = "selectIdUsernamePasswordByUsername";
	private final static String selectUserById = "selectUserById";
	private final static String selectPasswordByUserId = "selectPasswordByUserId";
	private final static String selectUsersByGroupId = "selectUsersByGroupId";
	
	
	/**
	 * Populates the attributes of user based on values from <code>rs</code>.
	 * @param 	user
	 * @param 	rs
	 * @throws 	SQLException If unable to execute result set.
	 * @throws 	Exception If connection pool does not provide open connection.
	 */
	public static void populateUser(User user, ResultSet rs) throws SQLException, Exception{
		
		// This reads by position: id from column 1, first name from 4 and last name from 5.
		// Columns 2 and 3 are not read. rs must already be on a row.
		user.setId(rs.getInt(1));
		user.setFirstName(rs.getString(4));
		user.setLastName(rs.getString(5));
		
	}
	
	/**
	 * Retrieves user's password by a user ID given as a string.
	 * @param 	userId
	 * @return 	Password of the user, or null if the ID is not a number or no user is found.
	 * @throws 	SQLException If unable to execute result set.
	 * @throws 	Exception If connection pool does not provide open connection.
	 */
	public static String selectPasswordByUserId(String userId) throws SQLException, Exception{
		logger.debug("selectPasswordByUserId('" + userId + "')");
		
		try {
			// Integer.parseInt throws NumberFormatException for null and for non-numeric text.
			// Either case is logged and returns null, which is the same result as a missing user.
			return selectPasswordByUserId(Integer.parseInt(userId));
		} catch(NumberFormatException numberFormatException) {
			logger.error(numberFormatException);
		}
		
		return null;
	}
	
	/**
	 * Retrieves user's password.
	 * @param 	userId
	 * @return 	Password of the user, or null if no user is found.
	 * @throws 	SQLException If unable to execute result set.
	 * @throws 	Exception If connection pool does not provide open connection.
	 */
	public static String selectPasswordByUserId(int userId) throws SQLException, Exception{
		logger.debug("selectPasswordByUserId(" + userId + ")");

		ConnectionManager connMgr = new ConnectionManager(className, selectPasswordByUserId);

		try {			
			//Load prepared statement.
			PreparedStatement stmt = connMgr.loadStatement(selectPasswordByUserId);
			stmt.setInt(1, userId);
			
			//Execute prepared statement and obtain result set.
			ResultSet rs = stmt.executeQuery();
			
			//If there is a result set.
			if(rs.next()){
				// Only the first matching row is used.
				return rs.getString(1);
			} else {
				return null;
			}
		} finally {
			connMgr.commit();
		}
	}

	/**
	 * Deletes users updates subscription.
	 * @param 	userId
	 * @throws 	SQLException If unable to execute result set.
	 * @throws 	Exception If connection pool does not provide open connection.
	 */
	public static void unsubscribeUpdates(String userId) throws SQLException, Exception {
		logger.debug("unsubscribeUpdates('" + userId + "')");
		
		try {
			// A null or non-numeric id is logged and ignored, so no delete runs and no exception
			// reaches the caller.
			unsubscribeUpdates(Integer.parseInt(userId));
		} catch(NumberFormatException numberFormatException) {
			logger.error(numberFormatException);
		}
	}

	/**
	 * Deletes users updates subscription.
	 * @param 	userId
	 * @throws 	SQLException If unable to execute result set.
	 * @throws 	Exception If connection pool does not provide open connection.
	 */
	public static void unsubscribeUpdates(int userId) throws SQLException, Exception {
		logger.debug("unsubscribeUpdates(" + userId + ")");
		
		ConnectionManager connMgr = new ConnectionManager(className, "unsubscribeUpdates");
		
		// Removes every subscribe_updates=1 row for this user, including any duplicates inserted
		// by subscribeUpdates. A user with no such row is a no-op.
		try {			
			//Load prepared statement.
			PreparedStatement stmt = connMgr.prepareStatement("DELETE FROM user_preference WHERE user_id=" + userId + " AND subscribe_updates=1");
			//Execute prepared statement.
			stmt.executeUpdate();
			
		} finally {
			connMgr.commit();
		}
	}
	
	/**
	 * Adds updates subscription for user.
	 * @param 	userId
	 * @throws 	SQLException If unable to execute result set.
	 * @throws 	Exception If connection pool does not provide open connection.
	 */
	public static void subscribeUpdates(String userId) throws SQLException, Exception {
		logger.debug("subscribeUpdates('" + userId + "')");
		
		try {
			// A null or non-numeric id is logged and ignored, and nothing is inserted.
			subscribeUpdates(Integer.parseInt(userId));
		} catch(NumberFormatException numberFormatException) {
			logger.error(numberFormatException);
		}
	}
	
	/**
	 * Adds updates subscription for user.
	 * @param 	userId
	 * @throws 	SQLException If unable to execute result set.
	 * @throws 	Exception If connection pool does not provide open connection.
	 */
	public static void subscribeUpdates(int userId) throws SQLException, Exception {
		logger.debug("subscribeUpdates(" + userId + ")");
		
		ConnectionManager connMgr = new ConnectionManager(className, "subscribeUpdates");
		
		// Each call inserts a new row. Nothing here checks for an existing subscription, so a
		// second call depends on the table's constraints.
		try {			
			//Load prepared statement.
			PreparedStatement stmt = connMgr.prepareStatement("INSERT INTO user_preference (user_id,subscribe_updates) VALUES (" + userId + ",1)");
			//Execute prepared statement.
			stmt.executeUpdate();
			
		} finally {
			connMgr.commit();
		}
	}
	
	/**
	 * Retrieves user name and password of a user and returns the user's ID.
	 * @param 	username User name credentials.
	 * @param 	userAndPass String array, index 0 receives the user name, index 1 the password.
	 * @return 	id Users id, or -1 if no user is found.
	 * @throws 	SQLException If unable to execute result set.
	 * @throws 	Exception If connection pool does not provide open connection.
	 */
	public static int selectIdUsernamePasswordByUsername(String username, String[] userAndPass) throws SQLException, Exception {
		logger.debug("selectIdUsernamePasswordByUsername('" + username + "', userAndPass)");

		ConnectionManager connMgr = new ConnectionManager(className, selectIdUsernamePasswordByUsername);

		// -1 is returned when no row matches. In that case userAndPass is left untouched.
		int userId = -1;
		try {			
			//Load prepared statement.
			PreparedStatement stmt = connMgr.loadStatement(selectIdUsernamePasswordByUsername);
			stmt.setString(1, username);
			
			//Execute prepared statement and obtain result set.
			ResultSet rs = stmt.executeQuery();
			
			//If there is a result set.
			if(rs.next()){
				// Columns are 1 id, 2 user name and 3 password. userAndPass needs at least two
				// slots, or writing index 1 throws ArrayIndexOutOfBoundsException.
				userId = rs.getInt(1);
				userAndPass[0] = rs.getString(2);
				userAndPass[1] = rs.getString(3);
			}
		} finally {
			connMgr.commit();
		}
		
		return userId;
	}
	
	/**
	 * Retrieves user data and populates a User object.
	 * @param 	user Holds a unique id used to retrieve data associated with the id.
	 * @throws 	SQLException If unable to execute result set.
	 * @throws 	Exception If connection pool does not provide open connection.
	 */
	public static void selectUser(User user) throws SQLException, Exception{
		logger.debug("selectUser(" + user.getId() + ")");
		
		ConnectionManager connMgr = new ConnectionManager(className, selectUserById);
		

		// user must not be null, since its id is read for logging and binding. When no row
		// matches, its fields stay as they were.
		try {			
			//Load prepared statement.
			PreparedStatement stmt = connMgr.loadStatement(selectUserById);
			stmt.setInt(1, user.getId());
			
			//Execute prepared statement and obtain result set.
			ResultSet rs = stmt.executeQuery();
			
			//If there is a result set.
			if(rs.next()){
				populateUser(user, rs);
			}
		} finally {
			connMgr.commit();
		}
	}
	
	/**
	 * Retrieves list of user email addresses.
	 * @param 	emailAddressList List of all user email addresses.
	 * @throws 	SQLException If unable to execute result set.
	 * @throws 	Exception If connection pool does not provide open connection.
	 */
	public static void selectEmailAddresses(List<String> emailAddressList) throws SQLException, Exception{
		logger.debug("selectEmailAddresses(emailAddressList)");

		ConnectionManager connMgr = new ConnectionManager(className, selectEmailAddresses);
		

		try {			
			//Load prepared statement.
			PreparedStatement stmt = connMgr.loadStatement(selectEmailAddresses);
			
			//Execute prepared statement and obtain result set.
			ResultSet rs = stmt.executeQuery();

			// Appends to the list without clearing it. Errors are logged and rethrown, so a list
			// that holds only the rows read before a failure never passes as complete.
			while(rs.next()){
				emailAddressList.add(rs.getString(1));
			} 
		} catch (Exception e) {
			logger.error(e);
			e.printStackTrace();
			throw e;
		} finally {
			connMgr.commit();
		}
		
	}
	
	/**
	 * Retrieves list of distinct user email addresses.
	 * @param 	emailAddressList List of distinct user email addresses.
	 * @throws 	SQLException If unable to execute result set.
	 * @throws 	Exception If connection pool does not provide open connection.
	 */
	public static void selectDistinctEmailAddresses(List<String> emailAddressList) throws SQLException, Exception{
		logger.debug("selectDistinctEmailAddresses(emailAddressList)");

		ConnectionManager connMgr = new ConnectionManager(className, selectDistinctEmailAddresses);
		

		try {			
			//Load prepared statement.
			PreparedStatement stmt = connMgr.loadStatement(selectDistinctEmailAddresses);
			
			//Execute prepared statement and obtain result set.
			ResultSet rs = stmt.executeQuery();

			// Appends without clearing. Errors are logged and rethrown.
			while(rs.next()){
				emailAddressList.add(rs.getString(1));
			}
		} catch (Exception e) {
			logger.error(e);
			e.printStackTrace();
			throw e;
		} finally {
			connMgr.commit();
		}

	}
	
	/**
	 * Retrieves <code>List</code> of string variables including first name, 
	 * last name and email like "first last &lt;email&gt;".
	 * @param 	emailList
	 * @throws 	SQLException If unable to execute result set.
	 * @throws 	Exception If connection pool does not provide open connection.
	 */
	public static void selectDistinctFirstNameLastNameEmail(List<String> emailList) throws SQLException, Exception{
		logger.debug("selectDistinctFirstNameLastNameEmail(emailList)");

		ConnectionManager connMgr = new ConnectionManager(className, selectDistinctFirstNameLastNameEmail);
		

		try {			
			//Load prepared statement.
			PreparedStatement stmt = connMgr.loadStatement(selectDistinctFirstNameLastNameEmail);
			
			//Execute prepared statement and obtain result set.
			ResultSet rs = stmt.executeQuery();

			while(rs.next()){
				String firstName = rs.getString(1);
				String lastName = rs.getString(2);
				String email = rs.getString(3);
				
				// For first = A, last = B and email = c, this builds "A B <c>". A null column is
				// appended as the text "null".
				StringBuilder sb = new StringBuilder();
				sb.append(firstName).append(" ").append(lastName).append(" ").append("<").append(email).append(">");
				
				emailList.add(sb.toString());
			}
		} catch (Exception e) {
			logger.error(e);
			e.printStackTrace();
			throw e;
		} finally {
			connMgr.commit();
		}

	}
	
	/**
	 * Retrieves list of distinct users.
	 * @param	userList
	 * @throws 	SQLException If unable to execute result set.
	 * @throws 	Exception If connection pool does not provide open connection.
	 */
	public static void selectDistinctUsers(List<User> userList) throws SQLException, Exception{
		logger.debug("selectDistinctUsers(userList)");

		// The statement key names the selected columns, read here in order as 1 id, 2 first name,
		// 3 last name, 4 email.
		ConnectionManager connMgr = new ConnectionManager(className, selectDistinctIdFirstNameLastNameEmailSubscribed);
		

		try {			
			//Load prepared statement.
			PreparedStatement stmt = connMgr.loadStatement(selectDistinctIdFirstNameLastNameEmailSubscribed);
			
			//Execute prepared statement and obtain result set.
			ResultSet rs = stmt.executeQuery();

			while(rs.next()){
				int id = rs.getInt(1);
				String firstName = rs.getString(2);
				String lastName = rs.getString(3);
				String email = rs.getString(4);
				
				User user = new User(id, firstName, lastName, email);
				
				userList.add(user);
			}
		} catch (Exception e) {
			logger.error(e);
			e.printStackTrace();
			throw e;
		} finally {
			connMgr.commit();
		}
		
	}
	
	/**
	 * Updates the logout field of <code>user</code>.
	 * @param 	user
	 * @throws 	SQLException If unable to execute result set.
	 * @throws 	Exception If connection pool does not provide open connection.
	 */
	public static void updateUserLogout(User user) throws SQLException, Exception{
		// Only the id of user is used.
		ConnectionManager connMgr = new ConnectionManager(className, updateUserLogout);
		
		try {			
			//Load prepared statement.
			PreparedStatement stmt = connMgr.loadStatement(updateUserLogout);
			stmt.setInt(1, user.getId());
			
			//Execute prepared statement.
			stmt.executeUpdate();
		} finally {
			connMgr.commit();
		}
	}
	
	/**
	 * Updates the logout field of the user with specified <code>userId</code>.
	 * @param 	userId
	 * @throws SQLException If unable to execute result set.
	 * @throws Exception If connection pool does not provide open connection.
	 */
	public static void updateUserLogout(int userId) throws SQLException, Exception{
		ConnectionManager connMgr = new ConnectionManager(className, updateUserLogout);

		try {			
			//Load prepared statement.
			PreparedStatement stmt = connMgr.loadStatement(updateUserLogout);
			stmt.setInt(1, userId);
			
			//Execute prepared statement.
			stmt.executeUpdate();
		} finally {
			connMgr.commit();
		}		
	}
	
	/**
	 * Retrieves list of users in the group with <code>groupId</code> who are
	 * subscribed to updates.
	 * @param	groupId
	 * @param	userList
	 * @throws SQLException If unable to execute result set.
	 * @throws Exception If connection pool does not provide open connection.
	 */
	public static void selectUsersByGroupId(int groupId, List<User> userList) throws SQLException, Exception{
		logger.debug("selectUsersByGroupId(" + groupId + ", userList)");

		ConnectionManager connMgr = new ConnectionManager(className, selectUsersByGroupId);
		

		try {			
			StringBuilder sb = new StringBuilder();
			// Joins users, their preferences and group membership, keeping subscribed members of
			// groupId only. GROUP BY email gives one row per address, ordered by id. There is no
			// catch, so errors reach the caller.
			sb.append("SELECT id,first_name,last_name,email FROM users u,user_preference up,user_group_has_users ughu WHERE u.id=up.user_id AND up.subscribe_updates=1 AND ughu.group_id=");
			sb.append(groupId);
			sb.append(" AND u.id = ughu.user_id GROUP BY email ORDER BY id");
			String sql = sb.toString();
			logger.debug("sql = " + sql);
			PreparedStatement stmt = connMgr.prepareStatement(sql);
			ResultSet rs = stmt.executeQuery();
			
			while(rs.next()){
				int id = rs.getInt(1);
				String firstName = rs.getString(2);
				String lastName = rs.getString(3);
				String email = rs.getString(4);
				
				User user = new User(id, firstName, lastName, email);
				
				userList.add(user);
			}
		} finally {
			connMgr.commit();
		}
		
	}
}
