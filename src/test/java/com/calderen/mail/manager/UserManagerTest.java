/*
 * Tests UserManager's queries on the users table. Before each test, two users are added with the
 * same e-mail address, and both are deleted afterwards. The tests cover all versus distinct
 * address lists, lookup of a user and of a password hash, the passing on of SQL errors, and
 * setting the logout time.
 */
package com.calderen.mail.manager;

import static com.calderen.mail.TestApplication.*;
import static org.junit.Assert.*;

import com.calderen.mail.model.User;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class UserManagerTest
{
    /**
     * Ids returned by addUser, which tearDown needs in order to delete exactly these two rows.
     */
    private int first, second;

    @Before
    public void setUp() throws Exception
    {
        start();
        first = addUser("user-test-1", "one", "Una", "First", "shared@users.example");
        second = addUser("user-test-2", "two", "Dos", "Second", "shared@users.example");
    }

    @After
    public void tearDown() throws Exception
    {
        deleteUser(first);
        deleteUser(second);
    }

    @Test
    public void selectsEmailAddressesAllAndDistinct() throws Exception
    {
        List<String> all = new ArrayList<String>(), distinct = new ArrayList<String>();
        UserManager.selectEmailAddresses(all);
        UserManager.selectDistinctEmailAddresses(distinct);
        // The table may hold other users, so both lists are cut down to the shared address. Two
        // rows carry it, so the full list has 2 and the distinct list has 1.
        all.removeIf(email -> !email.equals("shared@users.example"));
        distinct.removeIf(email -> !email.equals("shared@users.example"));
        assertEquals(2, all.size());
        assertEquals(1, distinct.size());
    }

    @Test
    public void selectsUserAndPassword() throws Exception
    {
        User user = new User();
        user.setId(second);
        UserManager.selectUser(user);
        assertEquals("Dos", user.getFirstName());
        assertEquals("Second", user.getLastName());

        // The database computes the SHA-256 of the password "one", so the stored hash is compared
        // with its own output.
        String hash = (String) query("SELECT SHA2('one', 256)");
        assertEquals(hash, UserManager.selectPasswordByUserId(String.valueOf(first)));
        // Passing the password instead of an id yields null, and so does an id 1000 above the
        // second user, which the test takes to be absent.
        assertNull(UserManager.selectPasswordByUserId("one"));
        assertNull(UserManager.selectPasswordByUserId(second + 1000));
    }

    @Test
    public void databaseErrorsReachTheCaller() throws Exception
    {
        List<String> emails = new ArrayList<String>();
        List<User> users = new ArrayList<User>();
        // Renaming the table makes each of the four selects fail. The finally block renames it
        // back even when an assertion fails.
        update("RENAME TABLE users TO users_off");
        try
        {
            assertThrows(SQLException.class, () -> UserManager.selectEmailAddresses(emails));
            assertThrows(SQLException.class, () -> UserManager.selectDistinctEmailAddresses(emails));
            assertThrows(SQLException.class, () -> UserManager.selectDistinctFirstNameLastNameEmail(emails));
            assertThrows(SQLException.class, () -> UserManager.selectDistinctUsers(users));
        }
        finally
        {
            update("RENAME TABLE users_off TO users");
        }
    }

    @Test
    public void updateUserLogoutSetsOnlyThatUser() throws Exception
    {
        // The User constructor takes the id, first name, last name and e-mail. Only the row with
        // that id gets a logout value, even though both users share the address.
        UserManager.updateUserLogout(new User(first, "Una", "First", "shared@users.example"));
        assertNotNull(query("SELECT logout FROM users WHERE id = ?", first));
        assertNull(query("SELECT logout FROM users WHERE id = ?", second));
    }
}
