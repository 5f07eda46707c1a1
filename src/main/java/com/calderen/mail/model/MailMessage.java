/*
 * Converts between JavaMail Parts and a plain object model. Incoming mail goes through the Part
 * constructor, which walks the message depth-first and builds one MailMessage per MIME part.
 * Outgoing mail is built with the no-argument constructor and setters. The is... and getBody...
 * methods then classify the body by its runtime type and content type. id and uid are set only
 * through setId and setUid; neither constructor touches them.
 */
package com.calderen.mail.model;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

import javax.mail.Address;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeUtility;

/**
 * A mail message, or one part of one, as MailClient sends it or reads it from a store. The body
 * is a String or a byte[]; a multipart message (content type multipart/...) keeps its parts in
 * getBodyParts(), and when sent, a String body goes before them as the text part. Addresses are
 * kept as written and parsed when read.
 */
public class MailMessage
{
    private String id = null;
    private String uid = null;
    private String to = null;
    private String from = null;
    private String replyTo = null;
    private String cc = null;
    private String bcc = null;
    private String subject = null;
    private String contentType = null;
    private String disposition = null;
    private String fileName = null;
    private Object body = null;
    /**
     * Starts empty and is never replaced, so it is never null. getBodyParts returns this same
     * Vector, and callers may add parts to it directly.
     */
    private Vector<MailMessage> bodyParts = new Vector<MailMessage>();

    public MailMessage()
    {
    }

    public MailMessage(Message message) throws MessagingException, IOException
    {
        // Passes true, so the whole message tree and its content are read at once.
        this(message, true);
    }

    /**
     * Reads the headers of part and, with loadContent, its content: the parts of a multipart
     * become MailMessages, text is kept as a String and any other content is read into a byte[].
     */
    public MailMessage(Part part, boolean loadContent) throws MessagingException, IOException
    {
        // Only a top-level Message has subject and address headers. For a nested BodyPart these
        // fields stay null.
        if (part instanceof Message)
        {
            Message message = (Message) part;
            this.subject = message.getSubject();
            // getFrom and getRecipients return null when the header is absent. toString keeps that
            // as null rather than turning it into an empty string.
            this.from = toString(message.getFrom());
            this.replyTo = toString(message.getReplyTo());
            this.to = toString(message.getRecipients(Message.RecipientType.TO));
            this.cc = toString(message.getRecipients(Message.RecipientType.CC));
            this.bcc = toString(message.getRecipients(Message.RecipientType.BCC));
        }
        this.contentType = part.getContentType();
        this.disposition = part.getDisposition();
        this.fileName = part.getFileName();
        // With loadContent false, getContent is never called: body stays null and bodyParts stays
        // empty, and only the headers are copied.
        if (loadContent)
        {
            Object content = part.getContent();
            if (content instanceof Multipart)
            {
                Multipart multipart = (Multipart) content;
                // Each child is built with loadContent true, so multiparts nested to any depth are
                // read in full.
                for (int i = 0; i < multipart.getCount(); i++)
                {
                    this.bodyParts.add(new MailMessage(multipart.getBodyPart(i), true));
                }
            }
            else if (content instanceof InputStream)
            {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                part.getDataHandler().writeTo(out);
                this.body = out.toByteArray();
            }
            else
            {
                // Usually a String for text parts. Any other object, such as a nested message, is
                // kept as is, and then both getBodyString and getBodyByteArray return null for it.
                this.body = content;
            }
        }
    }

    private static String toString(Address[] addresses)
    {
        // InternetAddress.toString joins the addresses with commas, e.g. two addresses become
        // "a@x, b@y", which parse later splits back into two.
        return addresses == null ? null : InternetAddress.toString(addresses);
    }

    private static Address[] parse(String addresses) throws AddressException
    {
        return addresses == null ? null : InternetAddress.parse(addresses);
    }

    public String getId() { return this.id; }
    public void setId(String id) { this.id = id; }
    public String getUid() { return this.uid; }
    public void setUid(String uid) { this.uid = uid; }

    public void setTo(String to) { this.to = to; }
    /**
     * Parses on every call, so a malformed string given to setTo throws AddressException here, not
     * in the setter.
     */
    public Address[] getTo() throws AddressException { return parse(this.to); }
    public String getToString() { return this.to; }
    public void setFrom(String from) { this.from = from; }
    public String getFromString() { return this.from; }
    public void setReplyTo(String replyTo) { this.replyTo = replyTo; }
    public Address[] getReplyTo() throws AddressException { return parse(this.replyTo); }
    public void setCc(String cc) { this.cc = cc; }
    public Address[] getCc() throws AddressException { return parse(this.cc); }
    public void setBcc(String bcc) { this.bcc = bcc; }
    public Address[] getBcc() throws AddressException { return parse(this.bcc); }

    public String getSubject() { return this.subject; }
    public void setSubject(String subject) { this.subject = subject; }
    public String getContentType() { return this.contentType; }
    public void setContentType(String contentType) { this.contentType = contentType; }
    public String getFileName() { return this.fileName; }
    public void setFileName(String fileName) { this.fileName = fileName; }

    /**
     * The file name with any RFC 2047 encoded words decoded.
     */
    public String extractFilename()
    {
        try
        {
            return this.fileName == null ? null : MimeUtility.decodeText(this.fileName);
        }
        catch (UnsupportedEncodingException e)
        {
            // An encoded word with an unknown charset falls back to the raw header value instead
            // of failing.
            return this.fileName;
        }
    }

    public void setBody(Object body) { this.body = body; }
    public Object getBody() { return this.body; }

    public String getBodyString()
    {
        return this.body instanceof String ? (String) this.body : null;
    }

    public byte[] getBodyByteArray()
    {
        return this.body instanceof byte[] ? (byte[]) this.body : null;
    }

    public Vector<MailMessage> getBodyParts() { return this.bodyParts; }

    public boolean isMultiPart()
    {
        // A case-insensitive prefix test on the whole header, so "Multipart/Mixed; boundary=..."
        // counts. With no content type this is false even if bodyParts has entries.
        return this.contentType != null && this.contentType.toLowerCase().startsWith("multipart/");
    }

    public boolean isString()
    {
        // False for a multipart message even when its body is a String, so callers handle it
        // through its parts.
        return this.body instanceof String && !isMultiPart();
    }

    public boolean isInputStream()
    {
        return this.body instanceof InputStream;
    }

    public boolean isAttachment()
    {
        // A null disposition, as with unset or inline parts, gives false.
        return Part.ATTACHMENT.equalsIgnoreCase(this.disposition);
    }
}
