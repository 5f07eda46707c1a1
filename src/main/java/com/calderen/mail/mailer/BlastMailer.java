package com.calderen.mail.mailer;

import com.calderen.mail.model.MailClient;
import com.calderen.mail.model.MailMessage;
import com.calderen.mail.servlet.InitServlet;
import com.calderen.mail.util.HttpUtil;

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
public class BlastMailer implements Runnable {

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
	public BlastMailer(List<String> emailAddressList, String subject, String body) {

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

    public BlastMailer(List<String> emailAddressList, String messageName) {

		logger.debug("(emailAddressList, '" + messageName + "')");

		this.emailAddressList = emailAddressList;

		String contextUrl = InitServlet.init.getProperty("contextUrl");
		logger.debug("contextUrl = " + contextUrl);

		StringBuilder sb = new StringBuilder();
		// For messageName "welcome" this gives contextUrl followed by "/blast/welcome.jsp".
		sb.append(contextUrl).append("/blast/").append(messageName).append(".jsp");

		logger.debug("sb.toString() = " + sb.toString());

		// Every named message gets this same subject; messageName only selects the body.
		subject = "Your portal to the cloud";
		// The page is fetched here in the constructor, so the static send methods fetch it on the
		// caller's thread even when differentThread is true.
		body = HttpUtil.getRequestString(sb.toString());
		logger.debug("this.body = " + body);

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

		// Each address gets its own message with a single To, so recipients do not see one
		// another's addresses.
		for (Iterator<String> iterator = emailAddressList.iterator(); iterator.hasNext();) {

			to = iterator.next();

			// Skips null entries and the excluded address.
			if (to != null && !to.equals("excluded@recipient.example")) {

				mm = new MailMessage();
				mm.setTo(to);
				mm.setFrom(from);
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
	}

	/**
	* <p>This method triggers the send of the message, but will not
	* return until the message has been delivered, or failed.</p>
	*/
	public static void send(List<String> emailAddressList, String subject, String body) throws MessagingException {
		logger.debug("send(emailAddressList, subject, body)");
		BlastMailer mailer = new BlastMailer(emailAddressList, subject, body);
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

		BlastMailer mailer = new BlastMailer(emailAddressList, subject, body);
		if (differentThread) {
			// Failures on this thread reach only the log or standard error, never the caller.
			new Thread(mailer).start();

		} else {
			mailer.send();
		}
	}

    public static void send(List<String> emailAddressList, String messageName, boolean differentThread) throws MessagingException {

		logger.debug("send(emailAddressList, '" + messageName + "', differentThread)");

		BlastMailer mailer = new BlastMailer(emailAddressList, messageName);
		if (differentThread) {
			new Thread(mailer).start();

		} else {
			mailer.send();
		}
	}
}
