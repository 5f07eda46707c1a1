/*
 * Checks the /mailer endpoints end to end. Each request renders a recipient list; with send=1 it
 * also mails through GreenMail, and the tests read the messages back. Three throwaway users cover
 * the selection rules: a subscribe_updates row and membership of group 8 decide whom the per-user
 * sends and group-send reach, while send goes to every user. Blast-page mail arrives with its
 * %#...% placeholders unfilled. Per-user mail arrives with the user's name and an unsubscribe
 * link.
 */
package com.calderen.mail.control;

import static com.calderen.mail.TestApplication.*;
import static org.junit.Assert.*;

import javax.mail.Message;
import javax.mail.internet.MimeMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class MailControlTest
{
    private static final String BLAST_SUBJECT = "Your portal to the cloud";
    private static final String WELCOME_TITLE = "Welcome to the cloud";

    /** Ann: subscribed, in group 8. Ben: not subscribed, in group 8. Cy: subscribed, no group. */
    private int ann, ben, cy;

    @Before
    public void setUp() throws Exception
    {
        start();
        ann = addUser("mail-test-ann", "pw", "Ann", "Able", "ann@subscribed.example");
        ben = addUser("mail-test-ben", "pw", "Ben", "Best", "ben@unsubscribed.example");
        cy = addUser("mail-test-cy", "pw", "Cy", "Cole", "cy@subscribed.example");
        update("INSERT INTO user_preference (user_id, subscribe_updates) VALUES (?, 1), (?, 1)", ann, cy);
        // Ben is in group 8 but unsubscribed, so Ann is the only subscribed member of that group.
        update("INSERT INTO user_group_has_users (group_id, user_id) VALUES (8, ?), (8, ?)", ann, ben);
    }

    @After
    public void tearDown() throws Exception
    {
        deleteUser(ann);
        deleteUser(ben);
        deleteUser(cy);
    }

    /** Asserts the one message to email: its To, subject and, for per-user mail, its greeting. */
    private String assertOneMessage(String email, String to, String subject, String greeting) throws Exception
    {
        MimeMessage[] messages = messagesTo(email, 1);
        // messagesTo waits up to five seconds for one message. Requiring exactly one also fails
        // the test if a recipient is mailed twice.
        assertEquals(1, messages.length);
        assertEquals(to, messages[0].getRecipients(Message.RecipientType.TO)[0].toString());
        assertEquals(subject, messages[0].getSubject());
        // The cast expects a single-part text message; a multipart send would fail here with
        // ClassCastException.
        String body = (String) messages[0].getContent();
        assertTrue(body, body.contains(greeting));
        return body;
    }

    @Test
    public void testSendsBlastPageToTheTestAddress() throws Exception
    {
        // Without send the page only lists the test recipient. The next call is the one that
        // actually mails.
        assertTrue(get("/mailer/test?blast=welcome").contains("<li>Alan Smith &lt;alan@mail.example&gt;</li>"));
        get("/mailer/test?blast=welcome&send=1");
        assertOneMessage("alan@mail.example", "Alan Smith <alan@mail.example>", BLAST_SUBJECT, "Dear %#FIRST_NAME#% %#LAST_NAME#%,");
    }

    @Test
    public void userTestSendsPerUserMailToTheFiveTestUsers() throws Exception
    {
        String page = get("/mailer/userTest?blast=welcome&send=1");
        assertTrue(page.contains("<td>Dave</td><td>at Company</td><td>dave@mail.example</td>"));
        String body = assertOneMessage("carol@studio.example", "Studio Works <carol@studio.example>", WELCOME_TITLE, "Dear Studio Works,");
        // Test recipients get user id 0 in their unsubscribe link.
        assertTrue(body.contains("/mail/unsubscribe/0\""));
        for (String email : new String[] {"alan@mail.example", "beth@mail.example", "dave@mail.example", "erin@agency.example"})
        {
            // Each of the other four test addresses must get exactly one message; the email is
            // passed as the assertion message to show which one failed.
            assertEquals(email, 1, messagesTo(email, 1).length);
        }
    }

    @Test
    public void userSendSendsPerUserMailToSubscribedUsers() throws Exception
    {
        String page = get("/mailer/userSend?blast=welcome");
        assertTrue(page.contains("<td>" + ann + "</td><td>Ann</td><td>Able</td><td>ann@subscribed.example</td>"));
        // Ben has no subscribe_updates row, so he must be missing from the list.
        assertFalse(page.contains("ben@unsubscribed.example"));

        get("/mailer/userSend?blast=welcome&send=1");
        String body = assertOneMessage("ann@subscribed.example", "Ann Able <ann@subscribed.example>", WELCOME_TITLE, "Dear Ann Able,");
        // Per-user mail links to the absolute unsubscribe URL ending in the user's id, the same
        // /unsubscribe/{id} page SubscribeControlTest opens.
        assertTrue(body.contains("http://localhost:8080/mail/unsubscribe/" + ann + "\""));
        assertOneMessage("cy@subscribed.example", "Cy Cole <cy@subscribed.example>", WELCOME_TITLE, "Dear Cy Cole,");
        // With a count of 0, messagesTo returns at once. This relies on the earlier waits for Ann
        // and Cy having given any message to Ben time to arrive.
        assertEquals(0, messagesTo("ben@unsubscribed.example", 0).length);
    }

    @Test
    public void sendSendsBlastPageToEveryUser() throws Exception
    {
        assertTrue(get("/mailer/send?blast=welcome").contains("<li>Ben Best &lt;ben@unsubscribed.example&gt;</li>"));
        get("/mailer/send?blast=welcome&send=1");
        // send ignores subscriptions, so all three users, Ben included, receive the blast with
        // placeholders unfilled.
        assertOneMessage("ann@subscribed.example", "Ann Able <ann@subscribed.example>", BLAST_SUBJECT, "Dear %#FIRST_NAME#%");
        assertOneMessage("ben@unsubscribed.example", "Ben Best <ben@unsubscribed.example>", BLAST_SUBJECT, "Dear %#FIRST_NAME#%");
        assertOneMessage("cy@subscribed.example", "Cy Cole <cy@subscribed.example>", BLAST_SUBJECT, "Dear %#FIRST_NAME#%");
    }

    @Test
    public void groupSendSendsPerUserMailToSubscribedMembersOfGroup8() throws Exception
    {
        String page = get("/mailer/group-send?blast=welcome&send=1");
        assertTrue(page.contains("<td>" + ann + "</td><td>Ann</td>"));
        assertFalse(page.contains("Ben") || page.contains("Cy"));
        assertOneMessage("ann@subscribed.example", "Ann Able <ann@subscribed.example>", WELCOME_TITLE, "Dear Ann Able,");
        // A fixed pause gives a wrongly sent message to Cy time to arrive before asserting there
        // is none.
        Thread.sleep(1000);
        assertEquals(0, greenMail.getReceivedMessagesForDomain("cy@subscribed.example").length);
    }

    @Test
    public void blastWithoutPageSendsNothingAndStillLists() throws Exception
    {
        // A blast name with no page still renders both recipient lists but mails nothing. The
        // two-second pause lets any stray send land before all received messages are counted.
        assertTrue(get("/mailer/userSend?blast=missing&send=1").contains("ann@subscribed.example"));
        assertTrue(get("/mailer/send?blast=missing&send=1").contains("ben@unsubscribed.example"));
        Thread.sleep(2000);
        assertEquals(0, greenMail.getReceivedMessages().length);
    }
}
