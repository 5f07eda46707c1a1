/*
 * Reads, counts and deletes messages in one mail folder through JavaMail, and sends messages over
 * SMTP. Reading and deleting follow one path: checkPopData confirms the host and credentials,
 * getSession and getConnection build or reuse the cached session and store, getFolder opens the
 * folder named by folderName and records its message counts, and the operation ends by closing the
 * folder and store. The session and store stay in fields across calls. The folder field is
 * replaced on each open and stays set after closing. Sending builds a separate session from the
 * SMTP fields on every call, and many failures are printed to errOut rather than thrown.
 */
package com.calderen.mail.model;

import com.sun.mail.imap.IMAPFolder;
import com.sun.mail.pop3.POP3Folder;

import java.io.PrintStream;
import java.net.UnknownHostException;
import java.util.Date;
import java.util.Properties;
import java.util.Vector;

import javax.activation.DataHandler;
import javax.mail.FetchProfile;
import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.Transport;
import javax.mail.UIDFolder;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class MailClient {
    private static final Logger logger = LogManager.getLogger();
	/**
	 * Static, so setDebug on any instance changes it for all of them; getSession copies it into a
	 * session only when that session is created, while sendMessage reads it on every send.
	 */
	private static boolean debug = false;
	
	/**
	 * Passed to getStore, so it decides whether folder turns out to be a POP3Folder or an
	 * IMAPFolder, and that picks the branches in the UID-based methods.
	 */
	private String protocol = "pop3";
	private String transportProtocol = "smtp";
	private String storeProtocol = "transport";
	private String popPort = "110";
	private String imapPort = "143";
	private String smtpServer = null;
	private String smtpPort = "25";
	//add these to allow smtp authentication
	private String smtpUser = null;
	private String smtpPass = null;
	private String popServer = null;
	private String imapServer = null;
	private String folderName = "inbox";
	private String username = null;
	private String password = null;
	private Session session = null;
	private Store store = null;
	/**
	 * Replaced by each getFolder call and left pointing at the closed folder afterwards, so a
	 * non-null value here does not mean the folder is open.
	 */
	private Folder folder = null;
	private Properties props = null;
	private Vector<MailMessage> messageList = null; //Vector of MailMessage objects
	/**
	 * Both counts stay -1 until getFolder first opens a folder; getMessages(int) checks requested
	 * message numbers against totalMessages.
	 */
	private int totalMessages = -1;
	private int newMessages = -1;
	private int currentMessageNumber = -1;
	private PrintStream errOut = System.err;

	public MailClient() {
		logger.debug("()");
	}
	
	public MailClient(String smtpServer, String smtpPort) {
		logger.debug("(smtpServer:" + smtpServer + ", smtpPort:" + smtpPort + ")");
        this.smtpServer = smtpServer;
        this.smtpPort = smtpPort;
    }
	
	/**
	 * Builds the session once and reuses it. pop3s gets an SSL socket factory with fallback off,
	 * so it never drops to a plain connection. popPort is used for both the port and the factory
	 * port, under the pop3s provider's own property names, so pop3s needs setPopPort unless the
	 * server listens on 110. Other protocols get empty properties and the provider's default ports.
	 */
	private void getSession() {
		if (this.props == null) {
			this.props = System.getProperties();
		}
		if (session == null) {
			Properties p = new Properties();
			if (this.protocol != null && this.protocol.equals("pop3s")) {	    
			    p.setProperty("mail.pop3s.ssl","true");		    
			    p.setProperty("mail.pop3s.socketFactory.class", "javax.net.ssl.SSLSocketFactory");
			    p.setProperty("mail.pop3s.socketFactory.fallback", "false");
			    p.setProperty("mail.pop3s.port", this.popPort);
			    p.setProperty("mail.pop3s.socketFactory.port", this.popPort);
	           
			    session = Session.getInstance(p, null);
			}
			else {
				session = Session.getInstance(p, null);
			}
			session.setDebug(debug);
		}
	}
	
	private void getConnection()
		throws UnknownHostException, MessagingException, Exception
	{
		if (this.session == null) {
			this.getSession();
		}
		if (this.store == null) {
			// The store is created once, so a protocol set after the first connection is not used
			// by this instance.
			this.store = this.session.getStore(this.protocol);
		}
		if (!this.store.isConnected()) {
		    // The host is popServer whatever the protocol; a store closed by an earlier operation
		    // reconnects here.
		    this.store.connect(this.popServer, this.username, this.password);
		}
	}

	/**
	 * Failures here are printed to errOut and thrown on to the caller.
	 */
	private void getFolder()
		throws UnknownHostException, MessagingException, Exception
	{
		try {
			if (this.store == null || !this.store.isConnected()) {
				this.getConnection();
			}
			this.folder = this.store.getDefaultFolder();
			if (this.folder == null) {
				errOut.println("No default folder");
				return;
			}

			this.folder = this.folder.getFolder(this.folderName);
			if (this.folder == null) {
				errOut.println("Invalid folder");
				return;
			}

			// try to open read/write and if that fails try read-only
			try {
				// Read-write comes first so that messages can be flagged for deletion; read-only
				// still serves reading.
				this.folder.open(Folder.READ_WRITE);
			} catch (MessagingException ex) {
				this.folder.open(Folder.READ_ONLY);
			}
			// Recorded on every open; getTotalMessages and getNewMessages return these values.
			this.totalMessages = this.folder.getMessageCount();
			this.newMessages = this.folder.getNewMessageCount();
		} catch (Exception e) {
			e.printStackTrace(errOut);
			throw e;
		}
	}

	private POP3Folder getPop3Folder()
		throws UnknownHostException, MessagingException, Exception
	{
		// Returns null for an IMAP or other non-POP3 folder, and before any folder has been
		// opened.
		if (this.folder != null && this.folder instanceof POP3Folder) {
			return (POP3Folder)this.folder;
		}
		return null;
	}
	
	public void deleteMessage(int msgNum)
	{
		if (this.checkPopData()) {
			// A single number becomes the range from msgNum to msgNum.
			this.deleteMessage(msgNum, msgNum);
		}
	}

	public void deleteMessage(int startMsgNum, int endMsgNum)
	{
		if (this.checkPopData()) {
            // The range is inclusive: start 3 and end 5 give times 3 and the array {3, 4, 5}. An
            // end one below the start gives an empty array, and a lower end throws
            // NegativeArraySizeException outside the try below.
            int times = endMsgNum - startMsgNum + 1;
            int[] messages = new int[times];
            for (int i = 0; i < times; i++) {
                messages[i] = startMsgNum;
                startMsgNum++;
            }
            this.deleteMessage(messages);
		}
	}
	
	public void deleteMessage(int[] messages)
	{
		if (this.checkPopData()) {
			try {
                this.getFolder();
                // Entries are folder message numbers starting at 1; a number the folder lacks
                // throws into the catch before anything is flagged.
                Message[] msgs = this.folder.getMessages(messages);
                for (int i = 0; i < msgs.length; i++) {
                    msgs[i].setFlag(Flags.Flag.DELETED, true);
                }
                // Closing with expunge true removes the flagged messages; POP3 applies the
                // deletions only at this close.
                this.folder.close(true);
                this.store.close();
			} catch (Exception e) {
                // Errors are printed and swallowed, so callers get no signal that the deletion
                // failed.
                e.printStackTrace(errOut);
			}
		}
	}

	public void deleteMessage(String idDelete)
		throws Exception
	{
	    // Unlike the numbered overloads, this has no checkPopData guard, so missing settings
	    // surface as exceptions from getFolder.
	    this.getFolder();
	    if (this.folder != null
	        && this.folder instanceof POP3Folder)
	    {
	        POP3Folder pop3Folder = (POP3Folder)folder;
	        Message[] messages = this.folder.getMessages();
	        FetchProfile fetchProfile = new FetchProfile();
	        fetchProfile.add(UIDFolder.FetchProfileItem.UID);
	        // Prefetching the UIDs lets the loop read each one without a server round trip per
	        // message.
	        this.folder.fetch(messages, fetchProfile);
	        
	        
	        for (int i = 0; i < messages.length; i++) {
	            String id = pop3Folder.getUID(messages[i]);
	            // Every message with a matching UID is flagged, not just the first.
	            if (id != null && id.equals(idDelete)) {
	                messages[i].setFlag(Flags.Flag.DELETED, true);
	            }
	        }
	    }
		// For an IMAP folder nothing is flagged above, so this only closes.
		this.folder.close(true);
		this.store.close();
	}

	/**
	 * ids are POP3 UID strings or, for IMAP, numeric UIDs. An entry that does not parse stays 0 in
	 * idsLong, and an IMAP UID that no message has is skipped.
	 */
	public void deleteMessages(String[] ids)
		throws UnknownHostException, MessagingException, Exception
	{
	    this.getFolder();
	    if (this.folder != null) {
	        if (this.folder instanceof POP3Folder) 
	        {
	            POP3Folder pop3Folder = (POP3Folder)folder;
	            Message[] messages = pop3Folder.getMessages();
	            FetchProfile fetchProfile = new FetchProfile();
	            fetchProfile.add(UIDFolder.FetchProfileItem.UID);
	            this.folder.fetch(messages, fetchProfile);

	            for (int i = 0; i < messages.length; i++) {
	                String id = pop3Folder.getUID(messages[i]);
	                // Each message is compared against every requested id, so the work grows as
	                // messages times ids.
	                for (int j = 0; j < ids.length; j++) {
	                    if (id != null && id.equals(ids[j])) {
	                        messages[i].setFlag(Flags.Flag.DELETED, true);
	                    }
	                }
	            }
	        }
	        if (this.folder instanceof IMAPFolder) 
	        {
                IMAPFolder imapFolder = (IMAPFolder)folder;
                long[] idsLong = new long[ids.length];
                for (int j = 0; j < ids.length; j++) {
                    try {
                        idsLong[j] = Long.parseLong(ids[j]);
                    }
                    catch (NumberFormatException nfe) {
                        // do nothing
                    }
                }
	            // Returns one entry per requested UID, in request order, with null where no
	            // message has that UID.
	            Message[] messages = imapFolder.getMessagesByUID(idsLong);

	            for (int i = 0; i < messages.length; i++)
	            {
                    // Null entries map to -1, which the test below never matches.
                    long id = messages[i] == null ? -1 : imapFolder.getUID(messages[i]);
	                for (int j = 0; j < ids.length; j++) {
	                    // Example: ids {"42", "x"} give idsLong {42, 0}; the message with UID 42
	                    // is flagged, and 0 matches nothing because IMAP UIDs start at 1.
	                    if (id > -1 && id == idsLong[j]) {
	                        messages[i].setFlag(Flags.Flag.DELETED, true);
	                        if (debug) {
	                            errOut.println("--------------------------");
	                            errOut.println("MESSAGE #" + (i + 1) + ": Deleting");
	                        }
	                    }
	                }
	            }
	            // expunge prior to closing
	            imapFolder.expunge();
	        }
	    }
		// For POP3 this close performs the deletion; for IMAP the expunge above has already
		// removed the flagged messages.
		this.folder.close(true);
		this.store.close();
	}

	public MailMessage getMessage(int msgNum)
		throws UnknownHostException, MessagingException, Exception
	{
		if (this.checkPopData()) {
			// Loads just msgNum; an out-of-range number leaves messageList null, so this returns
			// null.
			this.getMessages(msgNum);
			if (this.messageList != null && this.messageList.size() > 0) {
				return this.messageList.elementAt(0);
			}
		}
		return null;
	}

	/**
	 * POP3 has no lookup by UID, so every UID is fetched and scanned. IMAP looks the UID up
	 * directly. When a message is returned, the folder and store are left open. A non-numeric IMAP
	 * id closes them and returns null.
	 */
	public MailMessage getMessage(String id)
		throws UnknownHostException, MessagingException, Exception
	{
		// The UID of a POP3 message should stay the same no matter which method 
	    // we use to obtain the message
		this.getFolder();
		if (this.folder != null) {
		    logger.debug("getMessage("+id+"): this.folder instanceof POP3Folder = "+(this.folder instanceof POP3Folder));
		    if (this.folder instanceof POP3Folder) {
		        POP3Folder pop3Folder = (POP3Folder)this.folder;
				Message[] messages = pop3Folder.getMessages();
				int messageCount = messages.length;
				logger.debug("getMessage('" + id + "'): messageCount = " + messageCount);
				FetchProfile fetchProfile = new FetchProfile();
				fetchProfile.add(UIDFolder.FetchProfileItem.UID);
				this.folder.fetch(messages, fetchProfile);
				for (int i = 0; i < messages.length; i++) {
					String messageId = pop3Folder.getUID(messages[i]);
					if (messageId != null && messageId.equals(id)) {
						logger.debug("getMessage('" + id + "'): messageId = '" + messageId + "'");
						MailMessage mailMessage = new MailMessage(messages[i], true);
						mailMessage.setId(id);
						return mailMessage;
					}
				}
			}
		}
		if (this.folder != null) {
		    if (this.folder instanceof IMAPFolder) {
		        IMAPFolder imapFolder = (IMAPFolder)this.folder;

				try {
					long idLong = Long.parseLong(id);
					Message message = imapFolder.getMessageByUID(idLong);
					MailMessage mailMessage = new MailMessage(message);
					mailMessage.setUid(id);
					return mailMessage;
				}
				catch (NumberFormatException nfe) {
				    // The folder is closed without expunge because nothing was flagged.
				    this.folder.close(false);
				    this.store.close();
				    return null;
				}
			}
		}
		// Reached when a POP3 folder has no message with this UID, or when the folder is of
		// neither type.
		this.folder.close(true);
		this.store.close();
		return null;
	}

	public Vector getMessages()
		throws UnknownHostException, MessagingException, Exception
	{
		if (this.checkPopData()) {
			this.getMessages(-1);
			// messageList stays null for an empty folder, so callers can get null even with valid
			// settings.
			return this.messageList;
		}
		return null;
	}

	public void getStats()
		throws UnknownHostException, MessagingException, Exception
	{
		if (this.checkPopData()) {
			// msgNum 0 loads no messages; only totalMessages and newMessages are refreshed, by
			// getFolder.
			this.getMessages(0);
		}
	}

	/**
	 * msgNum -1 loads every message, a positive value loads that one, and 0 only refreshes the
	 * counts. Each call starts messageList anew, so it holds only what this call loaded.
	 */
	private void getMessages(int msgNum)
		throws UnknownHostException, MessagingException, Exception
	{
		// Cleared first so that a failing or empty load never leaves the previous call's messages
		// behind.
		this.messageList = null;
		this.getSession();
		this.getConnection();
		this.getFolder();

		if (msgNum == -1) {
			Message[] messages = this.folder.getMessages();
			FetchProfile fetchProfile = new FetchProfile();
			fetchProfile.add(FetchProfile.Item.ENVELOPE);
			fetchProfile.add(FetchProfile.Item.FLAGS);
			fetchProfile.add(FetchProfile.Item.CONTENT_INFO);
			fetchProfile.add("X-Mailer");
			fetchProfile.add(UIDFolder.FetchProfileItem.UID);
			// A single fetch prefetches the envelope, flags, content info, the X-Mailer header and
			// the UIDs for every message, instead of loading them per message.
			this.folder.fetch(messages, fetchProfile);

            MailMessage mailMessage;
			for (int i = 0; i < messages.length; i++) {
				// The list is made only once a message exists, so an empty folder leaves
				// messageList null.
				if (this.messageList == null) {
					this.messageList = new Vector<MailMessage>();
				}
				mailMessage = new MailMessage(messages[i], false);
				if (this.folder != null) {
			        if (this.folder instanceof POP3Folder) {
			            POP3Folder pop3Folder = (POP3Folder)this.folder;
			            String id = pop3Folder.getUID(messages[i]);
		            	// Only POP3 messages get an id here; IMAP messages are added without one.
		            	if (id != null) {
			        	    mailMessage.setId(id);
		            	}
				    }
				}
				this.messageList.addElement(mailMessage);
			}
		}
		else if (msgNum > 0) {
			// totalMessages was just refreshed by getFolder. Example: with 5 messages, msgNum 7 is
			// only logged and messageList stays null.
			if (msgNum <= this.totalMessages) {
	    		logger.info("Getting message number: " + msgNum);
				this.currentMessageNumber = msgNum;
				Message m = this.folder.getMessage(msgNum);
				if (this.messageList == null) {
					this.messageList = new Vector<MailMessage>();
				}
				this.messageList.addElement(new MailMessage(m));
			}
			else {
	    		logger.info(msgNum + " is not a valid message number");
			}
		}
		// Closed without expunge, so a read deletes nothing.
		this.folder.close(false);
		this.store.close();
	}
	
	public void sendMessage(MailMessage mb)
		throws MessagingException
	{
		if (this.checkSmtpData()) {
			// A new session is built for each send from the SMTP fields; the cached receiving
			// session is not used.
			Properties p = new Properties();
			p.put("mail.transport.protocol", this.transportProtocol);
			p.put("mail.store.protocol", this.storeProtocol);
			p.put("mail.smtp.host", this.smtpServer);
			p.put("mail.smtp.port", this.smtpPort);
			p.put("mail.debug", (debug?"true":"false"));
			if (this.smtpUser != null) {
				p.put("mail.user", this.smtpUser);
				p.put("mail.smtp.user", this.smtpUser);
			}
			if (this.smtpPass != null) {
				p.put("mail.password", this.smtpPass);
			}
			Session session = Session.getInstance(p);
			session.setDebug(debug);
			logger.debug("sendMessage(mb): "
			        + session.getProperty("mail.store.protocol") + " "
			        + session.getProperty("mail.transport.protocol") + " "
					+ session.getProperty("mail.smtp.host") + ":"
					+ session.getProperty("mail.smtp.port")
					+ " to = '" + mb.getToString() + "', from = '" + mb.getFromString() + "'");
			MimeMessage msg = new MimeMessage(session);
			// Example: a content type of "multipart/alternative; boundary=x", in any letter case,
			// gives true and selects the alternative subtype below.
			boolean isAlternative = mb.getContentType().toLowerCase().startsWith("multipart/alternative");
			msg.setFrom(new InternetAddress(mb.getFromString()));
			if (mb.getReplyTo() != null) {
				msg.setReplyTo(mb.getReplyTo());
			}
			msg.setRecipients(Message.RecipientType.TO, mb.getTo());
			if (mb.getCc() != null) {
				msg.setRecipients(Message.RecipientType.CC, mb.getCc());
			}
			if (mb.getBcc() != null) {
				msg.setRecipients(Message.RecipientType.BCC, mb.getBcc());
			}
			if (mb.getSubject() != null) {
				msg.setSubject(mb.getSubject());
			}
			if (mb.isString()) {
				if (debug) {
					errOut.println("sending string");
				}
				// A string body is sent as the whole content, with mb's content type.
				msg.setContent(mb.getBodyString(), mb.getContentType());
			}
			else if (mb.isMultiPart()) {
				if (debug) {
					errOut.println("sending multipart");
				}
				// setContent ignores a type given beside a Multipart, so the subtype is set here
				MimeMultipart multipart = new MimeMultipart(isAlternative ? "alternative" : "mixed");
				
				// set body as multipart
				Object msgBody = null;
				// The body text, when present, becomes the first part; setText gives it a
				// text/plain type.
				if ((msgBody = mb.getBodyString()) != null) {
					if (debug) {
						errOut.println("setting body text");
					}
				    MimeBodyPart mbp = new MimeBodyPart();
				    mbp.setText((String)msgBody);
				    multipart.addBodyPart(mbp);
				}
				
				// set attachments as multiparts
				Vector<MailMessage> v = mb.getBodyParts();
				for (int i = 0; i < v.size(); i++) {
					MailMessage msgBean = v.elementAt(i);
					MimeBodyPart mbp = new MimeBodyPart();
					// Byte content takes priority over string content; the part gets its name and
					// type from msgBean through ByteArrayDataSource.
					if ((msgBody = msgBean.getBodyByteArray()) != null) {
						if (debug) {
							errOut.println("setting attachment file");
						}
						ByteArrayDataSource dataSource = new ByteArrayDataSource(
								(byte[]) msgBody, msgBean.getFileName(), msgBean
										.getContentType());
						mbp.setDataHandler(new DataHandler(dataSource));
						mbp.setFileName(msgBean.getFileName());
					}
					else if ((msgBody = msgBean.getBodyString()) != null && msgBean.isString()) {
						if (debug) {
							errOut.println("setting attachment string");
						}
						mbp.setContent(msgBean.getBody(), msgBean.getContentType());
					}
					// text parts of an alternative message get no disposition
					if (isAlternative && msgBean.getContentType().toLowerCase().startsWith("text")) {
						if (debug) {
							errOut.println("sending alternative");
						}
						// A null disposition removes the Content-Disposition header, including any
						// written by setFileName above.
						mbp.setDisposition(null);
					}
					multipart.addBodyPart(mbp);
				}
				msg.setContent(multipart);
			}
			msg.setSentDate(new Date());
			// With an SMTP user, the transport connects with explicit credentials; saveChanges is
			// called by hand because Transport.sendMessage, unlike Transport.send, does not call
			// it.
			if (this.smtpUser != null) {
				Transport tr = session.getTransport("smtp");
				tr.connect(this.smtpServer, this.smtpUser, this.smtpPass);
				try {
					msg.saveChanges(); // will implicitly set Message-ID
					tr.sendMessage(msg, msg.getAllRecipients());
				} finally {
					// Closed even when sending throws.
					tr.close();
				}
			}
			else {
				// Without a user, the static send connects to mail.smtp.host and mail.smtp.port
				// from the session properties, without authentication.
				Transport.send(msg);
			}
		}
	}

	public int getTotalMessages()
		throws UnknownHostException, MessagingException, Exception
	{
		// The folder is opened only while the folder field is null, so only the first call reaches
		// the server. Later calls return the count from the last open, and the folder and store
		// are closed again straight away.
		if (this.folder == null) {
			this.getFolder();
            this.folder.close(true);
            this.store.close();
		}
		return this.totalMessages;
	}

	public int getNewMessages()
		throws UnknownHostException, MessagingException, Exception
	{
		// Same caching as getTotalMessages: the value comes from the most recent folder open.
		if (this.folder == null) {
			this.getFolder();
            this.folder.close(true);
            this.store.close();
		}
		return this.newMessages;
	}

	private boolean checkSmtpData()
	{
		if (this.smtpServer == null) {
			this.errOut.println("No smtp host specified");
			return false;
		}
		return true;
	}

	private boolean checkPopData()
	{
		// Every missing setting is reported, not just the first, before false is returned.
		boolean isOK = true;
		if (this.popServer == null) {
			this.errOut.println("no pop host specified");
			isOK = false;
		}
		if (this.username == null) {
			this.errOut.println("no username specified");
			isOK = false;
		}
		if (this.password == null) {
			this.errOut.println("no password specified");
			isOK = false;
		}
		return isOK;
	}

    public void setDebug(boolean debug)
    {
    	// Sets the static flag, so every instance is affected.
    	MailClient.debug = debug;
    }

    public void setErrOut(PrintStream errOut)
    {
        this.errOut = errOut;
    }

	public PrintStream getErrOut()
	{
	    return this.errOut;
	}
    
	public void setUsername(String username)
	{
		this.username = username;
	}
	
	public void setPassword(String password)
	{
		this.password = password;
	}
	
	public void setProtocol(String protocol)
	{
		this.protocol = protocol;
	}
	
	public void setTransportProtocol(String transportProtocol)
	{
		this.transportProtocol = transportProtocol;
	}

	public void setStoreProtocol(String storeProtocol)
	{
		this.storeProtocol = storeProtocol;
	}
	
	public void setPopServer(String serverName)
	{
		this.popServer = serverName;
	}

	public void setPopPort(String popPort) {
	    // Read only when getSession first builds the session, and used only for pop3s, so it must
	    // be set before the first connection.
	    this.popPort = popPort;
	}
	
	public void setSmtpServer(String smtpServer)
	{
		this.smtpServer = smtpServer;
	}

	public String getSmtpServer()
	{
		return this.smtpServer;
	}

	public void setSmtpPort(String smtpPort)
	{
		this.smtpPort = smtpPort;
	}

	public String getSmtpPort()
	{
		return this.smtpPort;
	}

	public void setSmtpUser(String smtpUser) 
	{
		this.smtpUser = smtpUser;
	}
	
	public String getSmtpUser() {
		return this.smtpUser;
	}
	
	public void setSmtpPass(String smtpPass) 
	{
		this.smtpPass = smtpPass;
	}
	
	public String getSmtpPass() {
		return this.smtpPass;
	}

	public void setFolderName(String folderName)
	{
		this.folderName = folderName;
	}
	
}
