/*
 * Tests the database-backed prepared email templates: insert, select, rename and delete through
 * PreparedEmailManager, the static PreparedEmails cache, the passing on of database errors,
 * sending a template through MultipleMailer, and placeholder substitution. Before each test the
 * application is started, rows whose name starts with "test-" are deleted and the cache is
 * cleared, so one test's rows never show up in another. The test rows are deleted again after each
 * test.
 */
package com.calderen.mail.manager;

import static com.calderen.mail.TestApplication.*;
import static org.junit.Assert.*;

import com.calderen.database.connection.ConnectionManager;
import com.calderen.mail.mailer.MultipleMailer;
import com.calderen.mail.model.PreparedEmail;
import com.calderen.mail.model.PreparedEmails;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;

import javax.mail.internet.MimeMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class PreparedEmailTest
{
    @Before
    public void setUp() throws Exception
    {
        start();
        // Only rows named "test-%" are removed, so templates that the tests did not create stay in
        // the table.
        update("DELETE FROM prepared_email WHERE name LIKE 'test-%'");
        // The cache is a static field shared by every test, so nulling it makes the next
        // getPreparedEmail load from the database rather than reuse a map filled by an earlier
        // test.
        PreparedEmails.preparedEmailMap = null;
    }

    @After
    public void tearDown() throws Exception
    {
        update("DELETE FROM prepared_email WHERE name LIKE 'test-%'");
    }

    /**
     * The description is always "about " plus the name, which lets the select test check that the
     * description column round-trips.
     */
    private static void insert(String name, String subject, String body) throws Exception
    {
        PreparedEmail preparedEmail = new PreparedEmail(subject, body);
        preparedEmail.setName(name);
        preparedEmail.setDescription("about " + name);
        PreparedEmailManager.insertPreparedEmail(preparedEmail);
    }

    @Test
    public void insertSelectRenameAndDelete() throws Exception
    {
        insert("test-news", "News", "<p>news</p>");
        // selectPreparedEmail fills the object passed in, looking the row up by the name already
        // set on it.
        PreparedEmail selected = new PreparedEmail();
        selected.setName("test-news");
        PreparedEmailManager.selectPreparedEmail(selected);
        assertEquals("News", selected.getSubject());
        assertEquals("<p>news</p>", selected.getBody());
        assertEquals("about test-news", selected.getDescription());

        // setNameNew together with updatePreparedEmail renames the row. The body read by the
        // select stays on the object, so the renamed row keeps it.
        selected.setNameNew("test-renamed");
        selected.setSubject("Renamed");
        PreparedEmailManager.updatePreparedEmail(selected);
        // selectPreparedEmails fills a map supplied by the caller, keyed by template name.
        HashMap<String, PreparedEmail> map = new HashMap<String, PreparedEmail>();
        PreparedEmailManager.selectPreparedEmails(map);
        assertFalse(map.containsKey("test-news"));
        assertEquals("Renamed", map.get("test-renamed").getSubject());
        assertEquals("<p>news</p>", map.get("test-renamed").getBody());

        PreparedEmailManager.deletePreparedEmail("test-renamed");
        map = new HashMap<String, PreparedEmail>();
        // This overload takes an explicit ConnectionManager instead of creating its own.
        PreparedEmailManager.selectPreparedEmails(map, new ConnectionManager("PreparedEmailManager", "selectPreparedEmails"));
        assertFalse(map.containsKey("test-renamed"));
    }

    @Test
    public void preparedEmailsLoadOnFirstUseAndReload() throws Exception
    {
        insert("test-first", "First", "1");
        // The cache was nulled in setUp, so this first lookup loads every row, including the one
        // just inserted.
        assertEquals("First", PreparedEmails.getPreparedEmail("test-first").getSubject());

        insert("test-second", "Second", "2");
        // A miss does not refresh the cache. It throws an exception whose message ends with the
        // missing name.
        try
        {
            PreparedEmails.getPreparedEmail("test-second");
            fail("a name added after loading is unknown until a reload");
        }
        catch (Exception expected)
        {
            assertEquals("Could not find prepared email: test-second", expected.getMessage());
        }
        // Both loadPreparedEmails and reloadPreparedEmails rebuild the map, so rows inserted since
        // the last load become visible.
        PreparedEmails.loadPreparedEmails();
        assertEquals("Second", PreparedEmails.getPreparedEmail("test-second").getSubject());

        insert("test-third", "Third", "3");
        PreparedEmails.reloadPreparedEmails();
        assertEquals("Third", PreparedEmails.getPreparedEmail("test-third").getSubject());
        PreparedEmails.preparedEmailMap = null;
        // With the cache nulled, the overload that takes a ConnectionManager also loads on first
        // use.
        assertEquals("First", PreparedEmails.getPreparedEmail("test-first", new ConnectionManager("PreparedEmailManager", "selectPreparedEmails")).getSubject());
    }

    @Test
    public void databaseErrorsReachTheCallerAndTheCacheLoadsAgainAfterThem() throws Exception
    {
        insert("test-kept", "Kept", "k");
        // With the table renamed, every query fails. The finally block restores the name so
        // tearDown and later tests can still reach the table.
        update("RENAME TABLE prepared_email TO prepared_email_off");
        try
        {
            assertThrows(SQLException.class, () -> PreparedEmailManager.selectPreparedEmails(new HashMap<String, PreparedEmail>()));
            // The cache is empty here, so this lookup has to load, and the SQLException from that
            // load reaches the caller.
            assertThrows(SQLException.class, () -> PreparedEmails.getPreparedEmail("test-kept", new ConnectionManager("PreparedEmailManager", "selectPreparedEmails")));
        }
        finally
        {
            update("RENAME TABLE prepared_email_off TO prepared_email");
        }
        // The failed load left nothing cached that hides the row, so the next lookup loads again
        // and finds it.
        assertEquals("Kept", PreparedEmails.getPreparedEmail("test-kept").getSubject());
    }

    @Test
    public void multipleMailerSendsPreparedEmailAndGivenText() throws Exception
    {
        insert("test-offer", "Our offer", "<p>offer</p>");
        // The recipients mix bare addresses with a "Name <address>" form. Each address still
        // receives its own single copy of the template's subject and body.
        MultipleMailer.send(Arrays.asList("one@multi.example", "Two <two@multi.example>", "three@multi.example"), "test-offer", false);
        for (String email : new String[] {"one@multi.example", "two@multi.example", "three@multi.example"})
        {
            MimeMessage[] messages = messagesTo(email, 1);
            assertEquals(email, 1, messages.length);
            assertEquals("Our offer", messages[0].getSubject());
            // The content comes back as a String that may carry a trailing line break, so it is
            // trimmed before comparing.
            assertEquals("<p>offer</p>", ((String) messages[0].getContent()).trim());
        }

        // This overload sends the given subject and body directly instead of looking up a template
        // by name.
        MultipleMailer.send(Arrays.asList("four@multi.example"), "Given", "<p>given</p>", true);
        MimeMessage[] messages = messagesTo("four@multi.example", 1);
        assertEquals("Given", messages[0].getSubject());
        assertEquals("<p>given</p>", ((String) messages[0].getContent()).trim());
    }

    @Test
    public void templatesReplacePlaceholders() throws Exception
    {
        // Placeholders have the form %#name#%. A known name is replaced by its value, an unknown
        // name by nothing, and a lone "%#" with no closing mark is dropped, so "a %#b" becomes "a
        // b". The subject and both body generators must agree on all three cases.
        Hashtable<String, String> parameters = new Hashtable<String, String>();
        parameters.put("first", "Ann");
        String[][] cases = {
            {"Hi %#first#%!", "Hi Ann!"},
            {"Hi %#unknown#%!", "Hi !"},
            {"a %#b", "a b"}};
        for (String[] c : cases)
        {
            PreparedEmail template = new PreparedEmail(c[0], c[0]);
            assertEquals(c[0], c[1], template.getSubject(parameters));
            assertEquals(c[0], c[1], template.generateBody(parameters));
            assertEquals(c[0], c[1], template.generateBodyHtml(parameters));
        }
        // Null parameters leave the text unchanged, and a template with no body generates null.
        assertEquals("plain", new PreparedEmail("plain", "plain").generateBody(null));
        assertNull(new PreparedEmail().generateBody(parameters));
    }
}
