/*
 * Tests MailClient and the mail model classes against the GreenMail server started by start().
 * Mail goes out over SMTP on localhost port 3025 and is read or deleted over POP3, POP3S or IMAP.
 * Each test registers READER with the password "secret". Helpers build and send messages, wait for
 * delivery, and read the server inbox through GreenMail or plain JavaMail, so expected values do
 * not depend on MailClient itself. Other tests cover MailAttachment lookup, the data read back
 * from ByteArrayDataSource, and MailAddress parsing.
 */
package com.calderen.mail.model;

import static com.calderen.mail.TestApplication.*;
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.SequenceInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import com.icegreen.greenmail.store.MailFolder;

import javax.activation.DataHandler;
import javax.mail.AuthenticationFailedException;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.UIDFolder;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.junit.Before;
import org.junit.Test;

public class MailClientTest
{
    private static final String READER = "reader@client.example";
    /**
     * Each of the 256 byte values appears once, so any byte changed by encoding an attachment and
     * decoding it again fails the comparison.
     */
    private static final byte[] DATA = new byte[256];
    static
    {
        for (int i = 0; i < DATA.length; i++) DATA[i] = (byte) i;
    }

    @Before
    public void setUp() throws Exception
    {
        start();
        greenMail.setUser(READER, READER, "secret");
    }

    private static MailClient sender()
    {
        // The SMTP host and port are given as strings, with port 3025 being where the test server
        // receives mail.
        return new MailClient("localhost", "3025");
    }

    /**
     * The protocol name ("pop3", "pop3s" or "imap") chooses how MailClient reads, and the host set
     * by setPopServer is used for all three.
     */
    private static MailClient reader(String protocol)
    {
        MailClient client = new MailClient();
        client.setProtocol(protocol);
        client.setPopServer("localhost");
        client.setUsername(READER);
        client.setPassword("secret");
        return client;
    }

    private static MailMessage message(String contentType, String subject, Object body)
    {
        MailMessage mm = new MailMessage();
        mm.setFrom("Sender <sender@client.example>");
        mm.setTo("Reader <" + READER + ">");
        mm.setContentType(contentType);
        mm.setSubject(subject);
        mm.setBody(body);
        return mm;
    }

    /**
     * A part with a file name counts as an attachment. The HTML part in the alternative test has
     * no file name and is not one.
     */
    private static MailMessage attachment(String fileName, String contentType, byte[] data)
    {
        MailMessage part = new MailMessage();
        part.setFileName(fileName);
        part.setContentType(contentType);
        part.setBody(data);
        return part;
    }

    private static void sendSubjects(String... subjects) throws Exception
    {
        for (String subject : subjects)
        {
            sender().sendMessage(message("text/plain", subject, "body of " + subject));
        }
        // Blocks until the server holds that many received messages, waiting up to 5000 ms, so
        // reads that follow do not race delivery.
        greenMail.waitForIncomingEmail(5000, subjects.length);
    }

    private static MailFolder inbox(String email) throws Exception
    {
        // Reaches the server's own inbox store for a user, which lets a test place a message
        // directly and count what each recipient got.
        return greenMail.getManagers().getImapHostManager().getInbox(greenMail.getManagers().getUserManager().getUserByEmail(email));
    }

    /** Subjects of the inbox, in order, as MailClient lists them over POP3 (none: a null list). */
    private static List<String> subjects() throws Exception
    {
        List<String> subjects = new ArrayList<String>();
        Vector messages = reader("pop3").getMessages();
        // The null check covers MailClient returning null rather than an empty list.
        for (int i = 0; messages != null && i < messages.size(); i++)
        {
            subjects.add(((MailMessage) messages.get(i)).getSubject());
        }
        return subjects;
    }

    /** IMAP UIDs of the inbox, read with JavaMail directly. */
    private static String[] imapUids() throws Exception
    {
        // UIDs come from JavaMail rather than MailClient, so the IMAP tests compare MailClient
        // against an independent source.
        Store store = Session.getInstance(new Properties()).getStore("imap");
        store.connect("localhost", READER, "secret");
        Folder inbox = store.getFolder("INBOX");
        inbox.open(Folder.READ_ONLY);
        Message[] messages = inbox.getMessages();
        String[] uids = new String[messages.length];
        for (int i = 0; i < messages.length; i++)
        {
            uids[i] = String.valueOf(((UIDFolder) inbox).getUID(messages[i]));
        }
        store.close();
        return uids;
    }

    private static byte[] bytes(ByteArrayDataSource source) throws Exception
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = source.getInputStream())
        {
            // Reads one byte at a time until the stream reports its end.
            for (int b; (b = in.read()) != -1; ) out.write(b);
        }
        return out.toByteArray();
    }

    @Test
    public void sendsTextAndHtmlAndReadsThemBackOverPop3() throws Exception
    {
        sender().sendMessage(message("text/plain", "Plain", "Hello, reader"));
        sender().sendMessage(message("text/html", "Html", "<p>Hello</p>"));
        greenMail.waitForIncomingEmail(5000, 2);

        // The list holds headers only: the body is null, while each entry carries a distinct id,
        // which the UID-based calls take later.
        Vector list = reader("pop3").getMessages();
        assertEquals(2, list.size());
        MailMessage first = (MailMessage) list.get(0), second = (MailMessage) list.get(1);
        assertEquals("Plain", first.getSubject());
        assertEquals("Sender <sender@client.example>", first.getFromString());
        assertNull(first.getBody());
        assertNotNull(first.getId());
        assertNotEquals(first.getId(), second.getId());

        // getMessage(int) takes a 1-based message number and getMessage(String) takes a UID. Both
        // fetch the body.
        MailMessage byNumber = reader("pop3").getMessage(1);
        assertEquals("Hello, reader", ((String) byNumber.getBody()).trim());
        assertTrue(byNumber.isString());
        MailMessage byUid = reader("pop3").getMessage(second.getId());
        assertEquals("Html", byUid.getSubject());
        assertTrue(byUid.getContentType().startsWith("text/html"));
        assertEquals("<p>Hello</p>", byUid.getBodyString().trim());
        // A number past the two messages gives null.
        assertNull(reader("pop3").getMessage(3));
        // One client serves two fetches in a row.
        MailClient one = reader("pop3");
        assertEquals("Plain", one.getMessage(1).getSubject());
        assertEquals("Html", one.getMessage(2).getSubject());

        MailClient stats = reader("pop3");
        // With both messages already in the inbox, the total is 2 and the new count 0. The totals
        // come out the same with or without an explicit getStats call first.
        assertEquals(2, stats.getTotalMessages());
        assertEquals(0, stats.getNewMessages());
        stats = reader("pop3");
        stats.getStats();
        assertEquals(2, stats.getTotalMessages());
    }

    @Test
    public void sendsAttachmentsAndFindsThemInTheMessageReadBack() throws Exception
    {
        // The body text becomes the first part, ahead of the two attachments, so the message read
        // back has 3 parts.
        MailMessage mm = message("multipart/mixed", "Attached", "See the attachments");
        mm.getBodyParts().add(attachment("data.bin", "application/octet-stream", DATA));
        mm.getBodyParts().add(attachment("table.csv", "text/csv", "a,b\r\n1,2\r\n".getBytes("US-ASCII")));
        sender().sendMessage(mm);
        greenMail.waitForIncomingEmail(5000, 1);

        MailMessage read = reader("pop3").getMessage(1);
        assertTrue(read.isMultiPart());
        assertFalse(read.isString());
        assertEquals(3, read.getBodyParts().size());
        assertEquals("See the attachments", read.getBodyParts().get(0).getBodyString().trim());
        assertTrue(read.getBodyParts().get(1).isAttachment());

        // MailAttachment finds a part by file name and returns its bytes with that name, or null
        // when no part has the name.
        ByteArrayDataSource data = new MailAttachment(read, "data.bin").getAttachment();
        assertArrayEquals(DATA, bytes(data));
        assertEquals("data.bin", data.getName());
        assertArrayEquals("a,b\r\n1,2\r\n".getBytes("US-ASCII"), bytes(new MailAttachment(read, "table.csv").getAttachment()));
        assertNull(new MailAttachment(read, "other.txt").getAttachment());

        // The body may also be an InputStream. The two streams hold 100 and 156 bytes, which makes
        // up all 256, so the data source must read on through both to the end.
        MailMessage streamed = attachment("stream.bin", "application/octet-stream", null);
        streamed.setBody(new SequenceInputStream(new ByteArrayInputStream(DATA, 0, 100), new ByteArrayInputStream(DATA, 100, 156)));
        assertArrayEquals(DATA, bytes(new MailAttachment(streamed, "stream.bin").getAttachment()));
    }

    @Test
    public void findsNestedAttachmentReadOverImapByUid() throws Exception
    {
        // A text part and a part holding an inner multipart with one attachment are built by hand
        // and stored straight into the inbox. Finding the attachment therefore means descending
        // into the nested multipart.
        MimeBodyPart inner = new MimeBodyPart();
        inner.setDataHandler(new DataHandler(new ByteArrayDataSource(DATA, "inner.bin", "application/octet-stream")));
        inner.setFileName("inner.bin");
        MimeBodyPart text = new MimeBodyPart();
        text.setText("outer text");
        MimeBodyPart nested = new MimeBodyPart();
        nested.setContent(new MimeMultipart(inner));
        MimeMessage mime = new MimeMessage(Session.getInstance(new Properties()));
        mime.setSubject("Nested");
        mime.setRecipients(Message.RecipientType.TO, READER);
        mime.setContent(new MimeMultipart(text, nested));
        mime.saveChanges();
        inbox(READER).store(mime);
        // A second message makes the second UID lookup hit a different message.
        sendSubjects("Later");

        String[] uids = imapUids();
        // Over IMAP the String argument is an IMAP UID, and getUid on the result returns the same
        // value.
        MailMessage read = reader("imap").getMessage(uids[0]);
        assertEquals(uids[0], read.getUid());
        assertEquals("Nested", read.getSubject());
        assertArrayEquals(DATA, bytes(new MailAttachment(read, "inner.bin").getAttachment()));
        assertEquals("Later", reader("imap").getMessage(uids[1]).getSubject());
    }

    @Test
    public void sendsMultipartAlternative() throws Exception
    {
        // The plain body becomes the first part and the HTML part the second. Having no file name,
        // the HTML part is not an attachment.
        MailMessage mm = message("multipart/alternative", "Alternative", "plain version");
        MailMessage html = new MailMessage();
        html.setContentType("text/html");
        html.setBody("<b>html version</b>");
        mm.getBodyParts().add(html);
        sender().sendMessage(mm);
        greenMail.waitForIncomingEmail(5000, 1);

        MailMessage read = reader("pop3").getMessage(1);
        assertTrue(read.getContentType().startsWith("multipart/alternative"));
        Vector<MailMessage> parts = read.getBodyParts();
        assertEquals("plain version", parts.get(0).getBodyString().trim());
        assertTrue(parts.get(1).getContentType().startsWith("text/html"));
        assertEquals("<b>html version</b>", parts.get(1).getBodyString().trim());
        assertFalse(parts.get(1).isAttachment());
    }

    @Test
    public void sendsWithCcBccReplyToAndSmtpLogin() throws Exception
    {
        // Registers a login for the sender so that SMTP authentication with "sender"/"sendpass"
        // succeeds.
        greenMail.setUser("sender@client.example", "sender", "sendpass");
        MailClient client = sender();
        client.setSmtpUser("sender");
        client.setSmtpPass("sendpass");
        MailMessage mm = message("text/plain", "Copies", "to all");
        mm.setCc("Carbon <cc@client.example>");
        mm.setBcc("bcc@client.example");
        mm.setReplyTo("replies@client.example");
        client.sendMessage(mm);

        // The To, Cc and Bcc recipients each receive one copy, so the server sees three
        // deliveries.
        greenMail.waitForIncomingEmail(5000, 3);
        for (String email : new String[] {READER, "cc@client.example", "bcc@client.example"})
        {
            assertEquals(email, 1, inbox(email).getMessageCount());
        }

        MailMessage read = reader("pop3").getMessage(1);
        assertEquals("Carbon <cc@client.example>", read.getCc()[0].toString());
        assertEquals("replies@client.example", read.getReplyTo()[0].toString());
        // Bcc addresses are not kept in the delivered headers, so the copy read back has none.
        assertNull(read.getBcc());

        // The same message with a wrong password is refused with AuthenticationFailedException.
        client.setSmtpPass("wrong");
        try
        {
            client.sendMessage(mm);
            fail("a wrong SMTP password must not send");
        }
        catch (AuthenticationFailedException expected)
        {
        }
    }

    @Test
    public void deletesOverPop3ByNumberRangeArrayAndUid() throws Exception
    {
        // Each deletion uses a fresh client, so numbers refer to the current order. Deleting 1
        // removes m1. The range 2 to 3 then removes m3 and m4, and the array {1, 3} removes m2 and
        // m6, which leaves m5, m7 and m8.
        sendSubjects("m1", "m2", "m3", "m4", "m5", "m6", "m7", "m8");

        reader("pop3").deleteMessage(1);
        assertEquals("[m2, m3, m4, m5, m6, m7, m8]", subjects().toString());
        reader("pop3").deleteMessage(2, 3);
        assertEquals("[m2, m5, m6, m7, m8]", subjects().toString());
        reader("pop3").deleteMessage(new int[] {1, 3});
        assertEquals("[m5, m7, m8]", subjects().toString());

        Vector list = reader("pop3").getMessages();
        // These ids come from the listing [m5, m7, m8]. Deleting the second id removes m7, and the
        // array of the first and third ids removes the rest.
        reader("pop3").deleteMessage(((MailMessage) list.get(1)).getId());
        assertEquals("[m5, m8]", subjects().toString());
        reader("pop3").deleteMessages(new String[] {((MailMessage) list.get(0)).getId(), ((MailMessage) list.get(2)).getId()});
        assertEquals("[]", subjects().toString());
    }

    @Test
    public void deletesOverImapByUid() throws Exception
    {
        sendSubjects("i1", "i2", "i3", "i4");
        String[] uids = imapUids();
        // Deleting by IMAP UIDs removes i1 and i3, and a POP3 listing confirms it.
        reader("imap").deleteMessages(new String[] {uids[0], uids[2]});
        assertEquals("[i2, i4]", subjects().toString());
        // The unknown UID "none" and the already deleted first UID do not stop the call, and i4 is
        // still removed.
        reader("imap").deleteMessages(new String[] {"none", uids[0], uids[3]});
        assertEquals("[i2]", subjects().toString());
    }

    @Test
    public void readsOverPop3sAtTheSetPort() throws Exception
    {
        sendSubjects("secure");
        MailClient client = reader("pop3s");
        // The port is set explicitly for the POP3S connection.
        client.setPopPort("3995");
        assertEquals("secure", ((MailMessage) client.getMessages().get(0)).getSubject());
    }

    @Test
    public void missingPop3SettingsAreReportedAndNothingIsRead() throws Exception
    {
        sendSubjects("unread");
        ByteArrayOutputStream errors = new ByteArrayOutputStream();
        // The client has no host, username or password, and its error messages go to a buffer the
        // test can inspect.
        MailClient client = new MailClient();
        client.setErrOut(new PrintStream(errors, true));

        // With settings missing, getMessages and getMessage return null and deleteMessage returns
        // normally. Each missing setting is reported, and the inbox still holds its message.
        assertNull(client.getMessages());
        assertNull(client.getMessage(1));
        client.deleteMessage(1);
        String reported = errors.toString();
        assertTrue(reported.contains("no pop host specified"));
        assertTrue(reported.contains("no username specified"));
        assertTrue(reported.contains("no password specified"));
        assertEquals("[unread]", subjects().toString());
    }

    @Test
    public void mailAddressSplitsAtTheFirstAt() throws Exception
    {
        // The address is split at the first "@", which gives user "a" and domain "b@c", and
        // toString joins them again. An address without "@" is refused.
        MailAddress address = new MailAddress("a@b@c");
        assertEquals("a", address.getUserName());
        assertEquals("b@c", address.getDomain());
        assertEquals("a@b@c", address.toString());
        try
        {
            new MailAddress("nobody");
            fail("an address without @ must be refused");
        }
        catch (Exception expected)
        {
            assertEquals("Invalid e-mail address!", expected.getMessage());
        }
    }
}
