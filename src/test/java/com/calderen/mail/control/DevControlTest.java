/*
 * Drives the /dev developer pages over HTTP against the running application. A fresh
 * dev-test/secret user is added before each test and deleted after it. Login state lives in the
 * shared cookie store, which start() empties, so each test begins logged out. Assertions match
 * fragments of the rendered HTML, so markup changes in those views break them.
 */
package com.calderen.mail.control;

import static com.calderen.mail.TestApplication.*;
import static org.junit.Assert.*;

import java.net.HttpCookie;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class DevControlTest
{
    private static final String LOGIN_FORM = "<form method=\"post\" action=\"/mail/dev/login\">";
    private int userId;

    @Before
    public void setUp() throws Exception
    {
        start();
        userId = addUser("dev-test", "secret", "Dev", "Tester", "dev-test@mail.example");
    }

    @After
    public void tearDown() throws Exception
    {
        deleteUser(userId);
    }

    /**
     * Looks for the servlet session cookie in the shared store; returns null before any page has
     * created a session.
     */
    private static String sessionId()
    {
        for (HttpCookie cookie : cookies.getCookieStore().getCookies())
        {
            if (cookie.getName().equals("JSESSIONID")) return cookie.getValue();
        }
        return null;
    }

    @Test
    public void startsAndShowsLoginPageWithoutSession() throws Exception
    {
        assertTrue(get("/dev").contains(LOGIN_FORM));
    }

    @Test
    public void loginOpensDevClassesAndCompileAllPages() throws Exception
    {
        // Requesting a task while logged out shows the login form and creates a session, whose id
        // is kept to compare after login.
        assertTrue(get("/dev?taskId=classes").contains(LOGIN_FORM));
        String before = sessionId();
        assertNotNull(before);

        String dev = post("/dev/login", "username=dev-test&password=secret");
        assertTrue(dev.contains("href=\"/mail/dev?taskId=classes\""));
        // A different JSESSIONID after login shows the session id is replaced when the user logs
        // in.
        assertNotEquals(before, sessionId());
        assertTrue(get("/dev").contains("href=\"/mail/dev/logout\""));

        String classes = get("/dev?taskId=classes");
        assertTrue(classes.contains("<td>UserManager</td><td>com.calderen.mail.manager.UserManager</td>"));
        assertTrue(classes.contains("<td>PreparedEmailManager</td><td>com.calderen.mail.manager.PreparedEmailManager</td>"));

        String compiled = get("/dev?taskId=compileAllJSPs");
        assertTrue(compiled.contains("<td>/blast/welcome.jsp</td><td>compiled</td>"));
        assertTrue(compiled.contains("<td>/view/dev/login.jsp</td><td>compiled</td>"));
        assertFalse(compiled.contains("failed"));
        // A taskId containing a path segment must not reach the compile-all task, so its "Compile
        // all" text must be absent.
        assertFalse(get("/dev?taskId=../compileAllJSPs").contains("Compile all"));

        assertTrue(get("/dev?taskId=login").contains(LOGIN_FORM));
    }

    @Test
    public void logoutSetsLogoutTimeAndEndsSession() throws Exception
    {
        // Logs in by posting to /dev itself. The users.logout column must still be null at this
        // point and is set only by the logout page.
        post("/dev", "username=dev-test&password=secret");
        assertNull(query("SELECT logout FROM users WHERE id = ?", userId));

        assertTrue(get("/dev/logout").contains(LOGIN_FORM));
        assertNotNull(query("SELECT logout FROM users WHERE id = ?", userId));
        assertTrue(get("/dev").contains(LOGIN_FORM));
    }

    @Test
    public void wrongPasswordOrUnknownUserShowsLoginFormAgain() throws Exception
    {
        String page = post("/dev/login", "username=dev-test&password=wrong");
        // A wrong password renders the form without a logout link, meaning no user was put in the
        // session.
        assertTrue(page.contains(LOGIN_FORM) && !page.contains("logout"));
        assertTrue(post("/dev/login", "username=nobody&password=secret").contains(LOGIN_FORM));
        assertTrue(get("/dev").contains(LOGIN_FORM));
    }
}
