package com.calderen.mail.mailer;

import com.calderen.mail.model.MailClient;
import com.calderen.mail.model.MailMessage;
import com.calderen.mail.model.PreparedEmail;
import com.calderen.mail.model.PreparedEmails;
import com.calderen.mail.servlet.InitServlet;

import java.util.Iterator;
import java.util.List;

import javax.mail.MessagingException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
* <p>Provides a way to send bulk email to a collection of recipients.
* Parameters taken in for this class will just send the message as is.
* I.e., any substitutionizing of the mail message must be done before
* instantiating this class.</p>
*/
public class MultipleMailer implements Runnable {

	private static final Logger logger = LogManager.getLogger();

	List<String> emailAddressList = null;
	private String subject = null;
	private String body = null;
	private String smtpServer = null;
	private String smtpPort = null;
	private MailClient mailClient;
	private String from = "Example Sender <noreply@sender.example>";

	/**
	* Class constructor.  Builds the mail object.
	*/
	public MultipleMailer(List<String> emailAddressList, String subject, String body) {

		logger.debug("(emailAddressList, subject, body)");

		this.emailAddressList = emailAddressList;
		this.subject = subject;
		this.body = body;

		// SMTP settings are read once here, so later changes to the init properties do not reach a
		// mailer that already exists.
		smtpServer = InitServlet.init.getProperty("smtp.server");
		smtpPort = InitServlet.init.getProperty("smtp.port");

		logger.debug("this.smtpServer = " + this.smtpServer);
		logger.debug("this.smtpPort = " + this.smtpPort);

		mailClient = new MailClient();
		mailClient.setSmtpServer(smtpServer);
		mailClient.setSmtpPort(smtpPort);
	}

    public MultipleMailer(List<String> emailAddressList, String messageName) {

		logger.debug("(emailAddressList, '" + messageName + "')");

		this.emailAddressList = emailAddressList;

		PreparedEmail preparedEmail = null;
		try {
			// Subject and body both come from the prepared email looked up by messageName.
			preparedEmail = PreparedEmails.getPreparedEmail(messageName);
		} catch (Exception e) {
			logger.error("Unable to create the PreparedEmail. " + e.getMessage());
			e.printStackTrace();
			throw new RuntimeException(e);
		}
		subject = preparedEmail.getSubject();
		body = preparedEmail.getBody();

		smtpServer = InitServlet.init.getProperty("smtp.server");
		smtpPort = InitServlet.init.getProperty("smtp.port");

		logger.debug("this.smtpServer = " + this.smtpServer);
		logger.debug("this.smtpPort = " + this.smtpPort);

		mailClient = new MailClient();
		mailClient.setSmtpServer(smtpServer);
		mailClient.setSmtpPort(smtpPort);
	}

	@Override
	public void run() {
		logger.debug("run()");
		// Runnable.run cannot throw checked exceptions, so a failure here is logged rather than
		// passed on.
		try {
			send();
		} catch (MessagingException e) {
			logger.error(e);
		}
	}

	public void send() throws MessagingException {

		logger.debug("send()");

		MailMessage mm = null;
		String to = null;

		// Every list entry gets its own message with a single To; unlike BlastMailer, no entry is
		// skipped.
		for (Iterator<String> iterator = emailAddressList.iterator(); iterator.hasNext();) {

			to = iterator.next();

			mm = new MailMessage();
			mm.setTo(to);
			mm.setFrom(from);
			// The body is always sent as HTML, whichever constructor supplied it.
			mm.setContentType("text/html");
			mm.setSubject(subject);
			mm.setBody(body);

			// A failure for one recipient is printed and the loop goes on with the rest of the
			// list.
			try {
				logger.debug(subject + " to: " + to);
				mailClient.sendMessage(mm);

			} catch (MessagingException me) {
				me.printStackTrace();
			}
		}
	}

	/**
	* <p>This method triggers the send of the message, but will not
	* return until the message has been delivered, or failed.</p>
	*/
	public static void send(List<String> emailAddressList, String subject, String body) throws MessagingException {
		logger.debug("send(emailAddressList, subject, body)");
		MultipleMailer mailer = new MultipleMailer(emailAddressList, subject, body);
		mailer.send();
	}

	/**
	* <p>This method triggers the send of the message. If differentThread
	* is true the message is sent on a new thread and this method returns
	* at once; otherwise it returns once the message has been delivered,
	* or failed.</p>
	*/
    public static void send(List<String> emailAddressList, String subject, String body, boolean differentThread) throws MessagingException {

		logger.debug("send(emailAddressList, subject, body, differentThread)");

		MultipleMailer mailer = new MultipleMailer(emailAddressList, subject, body);
		// Construction, including the prepared email lookup, runs on the caller's thread; only the
		// sending loop moves to the new thread.
		if (differentThread) {
			new Thread(mailer).start();

		} else {
			mailer.send();
		}
	}

    public static void send(List<String> emailAddressList, String messageName, boolean differentThread) throws MessagingException {

		logger.debug("send(emailAddressList, '" + messageName + "', differentThread)");

		MultipleMailer mailer = new MultipleMailer(emailAddressList, messageName);
		if (differentThread) {
			new Thread(mailer).start();

		} else {
			mailer.send();
		}
	}
}
