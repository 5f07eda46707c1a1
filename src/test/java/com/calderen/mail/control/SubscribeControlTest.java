/*
 * Exercises the subscribe and unsubscribe pages for one fresh user and reads the subscription
 * state straight from user_preference. GET /subscribe/{id} and /unsubscribe/{id} render a password
 * form carrying the id. Posting it with the right password adds or removes the preference row; any
 * failure returns the form with an error and leaves the table unchanged.
 */
package com.calderen.mail.control;

import static com.calderen.mail.TestApplication.*;
import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class SubscribeControlTest
{
    private int userId;

    @Before
    public void setUp() throws Exception
    {
        start();
        userId = addUser("subscribe-test", "secret", "Sue", "Scribe", "sue@mail.example");
    }

    @After
    public void tearDown() throws Exception
    {
        deleteUser(userId);
    }

    private long subscriptions() throws Exception
    {
        // The cast expects the driver to return COUNT(*) as a Long. The count is 1 when subscribed
        // and 0 otherwise.
        return (Long) query("SELECT COUNT(*) FROM user_preference WHERE user_id = ? AND subscribe_updates = 1", userId);
    }

    @Test
    public void subscribeWithPasswordAddsPreference() throws Exception
    {
        String form = get("/subscribe/" + userId);
        assertTrue(form.contains("<form method=\"post\" action=\"/mail/subscribe\">"));
        assertTrue(form.contains("name=\"userId\" value=\"" + userId + "\""));

        assertTrue(post("/subscribe", "userId=" + userId + "&password=secret").contains("You are subscribed"));
        assertEquals(1, subscriptions());
    }

    @Test
    public void unsubscribeWithPasswordDeletesPreference() throws Exception
    {
        update("INSERT INTO user_preference (user_id, subscribe_updates) VALUES (?, 1)", userId);
        assertTrue(get("/unsubscribe/" + userId).contains("<form method=\"post\" action=\"/mail/unsubscribe\">"));

        assertTrue(post("/unsubscribe", "userId=" + userId + "&password=secret").contains("You are unsubscribed"));
        assertEquals(0, subscriptions());
    }

    @Test
    public void wrongPasswordOrUnknownIdShowsFormAgainAndChangesNothing() throws Exception
    {
        // Three failure cases: a wrong password, a non-numeric id, and an id 1000 past the test
        // user's, which the test takes to belong to no user. All three must give the same error
        // form.
        String[] wrong = {"userId=" + userId + "&password=wrong", "userId=abc&password=secret", "userId=" + (userId + 1000) + "&password=secret"};
        for (String form : wrong)
        {
            String page = post("/subscribe", form);
            assertTrue(form, page.contains("<p>Incorrect Password</p>") && page.contains("action=\"/mail/subscribe\""));
        }
        // None of the failed posts may have created a preference row.
        assertEquals(0, subscriptions());

        // Seeds a subscription so that a failed unsubscribe can be seen to leave it in place.
        update("INSERT INTO user_preference (user_id, subscribe_updates) VALUES (?, 1)", userId);
        String page = post("/unsubscribe", "userId=" + userId + "&password=wrong");
        assertTrue(page.contains("<p>Incorrect Password</p>") && page.contains("action=\"/mail/unsubscribe\""));
        assertEquals(1, subscriptions());
    }
}
