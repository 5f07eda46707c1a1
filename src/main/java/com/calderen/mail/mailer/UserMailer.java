/*
 * Sends one personalized HTML email to each user in a list, either on the calling thread or on a
 * new thread. An instance gets its recipients plus a subject and body directly, or gets a message
 * name; in that case it fetches the matching page over HTTP and uses the page's <title> as the
 * subject. Both constructors read the SMTP server and port from InitServlet.init and give them to
 * a MailClient. send() turns the body into one PreparedEmail, then for each non-null user fills
 * USER_ID, FIRST_NAME and LAST_NAME, builds a MailMessage addressed by createTo, and passes it to
 * the client. The static send overloads build an instance and either call send() directly or start
 * it as a Runnable, whose run() logs any MessagingException.
 */
package com.calderen.mail.mailer;

import com.calderen.mail.model.MailClient;
import com.calderen.mail.model.MailMessage;
import com.calderen.mail.model.PreparedEmail;
import com.calderen.mail.model.User;
import com.calderen.mail.servlet.InitServlet;
import com.calderen.mail.util.HttpUtil;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import javax.mail.MessagingException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Mailing is done using MailClient and PreparedEmail classes. For prepared
 * statement syntax refer to PreparedEmail.
 */
public class UserMailer implements Runnable 
{
    /**
     * LogManager.getLogger() with no argument names the logger after the calling class, so all
     * output here appears under UserMailer.
     */
    private static final Logger logger = LogManager.getLogger();
    
    private static final String SPACE = " ";
    /**
     * Keys put into the per-user parameter table in send(). They must match the placeholder names
     * in the message body, which the static template below writes as %#FIRST_NAME#% and
     * %#USER_ID#%.
     */
    private static final String USER_ID = "USER_ID";
    private static final String FIRST_NAME = "FIRST_NAME";
    private static final String LAST_NAME = "LAST_NAME";
    private static final String TEXT_HTML = "text/html";
    /**
     * Angle brackets wrap the address in createTo, giving the display-name form "First Last
     * <email>".
     */
    private static final String LEFT_ANGLE = "<";
    private static final String RIGHT_ANGLE = ">";

    /**
     * Held by reference, not copied, so send() iterates whatever the caller's list holds at that
     * moment, including later changes made before a threaded send runs.
     */
    List<User> userList = null;
    private String subject = null;
    /**
     * Body template. send() only reads it, through a shadowing local, so it stays the same source
     * for every recipient.
     */
    private String body = null;
    private String smtpServer = null;
    private String smtpPort = null;

    /**
     * Configured once in the constructor with server and port, then reused for every message in
     * send().
     */
    private MailClient mailClient;
    /**
     * Fixed sender in display-name form. There is no setter, so every message built by this class
     * carries it.
     */
    private String from = "SkyDesk Cloud Computer <mailer@skydesk.example>";

    /**
     * Constructor. Pass intended recipients, a subject line and a body. For
     * prepared statement syntax refer to PreparedEmail.
     * 
     * @param userList
     *            Intended recipients.
     * @param subject
     *            A subject line.
     * @param body
     *            A message.
     */
    public UserMailer(List<User> userList, String subject, String body) 
    {
        // SMTP settings are read from InitServlet.init when the instance is created, not when mail
        // goes out, so an instance keeps the server and port it saw at construction.
        // InitServlet.init must already be set, or this constructor throws NullPointerException.
        logger.debug("(userList, subject, body)");
        this.userList = userList;
        this.subject = subject;
        this.body = body;
        smtpServer = InitServlet.init.getProperty("smtp.server");
        smtpPort = InitServlet.init.getProperty("smtp.port");
        logger.debug("this.smtpServer = " + smtpServer);
        logger.debug("this.smtpPort = " + smtpPort);
        mailClient = new MailClient();
        mailClient.setSmtpServer(smtpServer);
        mailClient.setSmtpPort(smtpPort);
    }

    /**
     * Loads the body from the blast page named messageName; the subject is
     * taken from the page title.
     * 
     * @param userList
     * @param messageName
     */
    public UserMailer(List<User> userList, String messageName)
    {
        // messageName is used verbatim as part of the page path, with no encoding or checks.
        logger.debug("(userList, '" + messageName + "')");
        this.userList = userList;

        String contextUrl = InitServlet.init.getProperty("contextUrl");
        logger.debug("contextUrl = " + contextUrl);
        StringBuilder sb = new StringBuilder();
        // Example: contextUrl "C" and messageName "welcome" give "C/blast/welcome.jsp". If the
        // contextUrl property is absent, StringBuilder appends the text "null" in its place.
        sb.append(contextUrl).append("/blast/").append(messageName).append(".jsp");
        String blastUrl = sb.toString();
        logger.debug("blastUrl = " + blastUrl);
        // The page is fetched inside the constructor, so even with a threaded send this HTTP
        // request runs on the caller's thread before the new thread starts.
        body = HttpUtil.getRequestString(blastUrl);
        // The subject is the text between the first <title> and the next </title> in the fetched
        // page. If there is no such pair, or the body is null, findSubstring returns null and the
        // subject stays null.
        subject = extractTitle(body);
        logger.debug("this.subject = " + subject);

        // -| Do mail stuff.
        smtpServer = InitServlet.init.getProperty("smtp.server");
        smtpPort = InitServlet.init.getProperty("smtp.port");
        logger.debug("this.smtpServer = " + smtpServer);
        logger.debug("this.smtpPort = " + smtpPort);
        // Same client setup as the other constructor. Both must stay in step so that either route
        // sends through the configured server and port.
        mailClient = new MailClient();
        mailClient.setSmtpServer(smtpServer);
        mailClient.setSmtpPort(smtpPort);
    }

    @Override
    public void run()
    {
        logger.debug("run()");
        // Only MessagingException is caught here, where it is logged and the thread ends. Runtime
        // exceptions, such as a NullPointerException from send(), escape run() and end the thread
        // without reaching whoever started it.
        try 
        {
            send();
        } 
        catch (MessagingException e) 
        {
            logger.error(e);
        }
    }

    /**
     * Send mail messages to recipients. Supports prepared statements.
     * 
     * @throws MessagingException
     */
    public void send() throws MessagingException 
    {
        logger.debug("send()");
        MailMessage mm = null;
        User user = null;
        String to = null;
        // This local shadows the field: the field keeps the template, and this local holds each
        // user's filled-in text, so the template is never overwritten between recipients.
        String body = null;

        // The template is wrapped once in a PreparedEmail shared across the whole loop. Only the
        // parameter table changes per user.
        PreparedEmail preparedEmail = new PreparedEmail(this.body);
        Hashtable<String, String> emailParams = null;

        // A null userList throws NullPointerException here before anything is sent. An empty list
        // sends nothing and returns normally.
        for (Iterator<User> iterator = userList.iterator(); iterator.hasNext();) 
        {
            user = iterator.next();

            // Null entries are skipped without logging, and the loop moves on to the next user.
            if (user != null) 
            {
                to = createTo(user);

                // A fresh table per user, so no value from the previous recipient carries into
                // this one. Hashtable refuses null values: a user whose first or last name is null
                // makes put throw NullPointerException, which leaves send() and skips the
                // remaining users.
                emailParams = new Hashtable<String, String>();
                // The numeric id is stored as text, for example 42 becomes "42", because the table
                // holds only strings.
                emailParams.put(USER_ID, String.valueOf(user.getId()));
                emailParams.put(FIRST_NAME, user.getFirstName());
                emailParams.put(LAST_NAME, user.getLastName());

                // Fills the shared template's placeholders from this user's table. The result goes
                // only into this recipient's message.
                body = preparedEmail.generateBody(emailParams);

                // -| Set mail message properties.
                mm = new MailMessage();
                mm.setTo(to);
                mm.setFrom(from);
                // Content type is always HTML, matching the HTML pages and template this class
                // sends.
                mm.setContentType(TEXT_HTML);
                mm.setSubject(subject);
                mm.setBody(body);

                try 
                {
                    // Logs subject, user id and full To header for every recipient at debug level.
                    logger.debug(subject + " to: " + user.getId() + " " + to);
                    mailClient.sendMessage(mm);
                } 
                catch (MessagingException me) 
                {
                    // A failed message is printed to standard error rather than logged, and the
                    // loop continues with the next user. One bad recipient therefore does not stop
                    // the batch, and this exception is never rethrown by send().
                    me.printStackTrace();
                }
            }
        }

    }

    /**
     * Send emails to specified users. All emails are sent in same thread.
     * 
     * @param userList
     * @param subject
     * @param body
     * @throws MessagingException
     */
    public static void send(List<User> userList, String subject, String body) 
            throws MessagingException 
    {
        logger.debug("send(userList, subject, body)");
        // Runs entirely on the caller's thread; equivalent to the four-argument overload with
        // differentThread false.
        UserMailer mailer = new UserMailer(userList, subject, body);
        mailer.send();
    }

    /**
     * Send emails to specified users. Give true to run in a separate thread.
     * 
     * @param userList
     * @param subject
     * @param body
     * @param differentThread
     * @throws MessagingException
     */
    public static void send(List<User> userList, String subject, String body,
                            boolean differentThread) throws MessagingException 
    {
        logger.debug("send(userList, subject, body, differentThread)");
        UserMailer mailer = new UserMailer(userList, subject, body);
        // When true, the method returns as soon as the thread starts. A MessagingException is then
        // only logged by run(), never thrown to the caller, and nothing waits for the batch or
        // reports when it finishes.
        if (differentThread) 
        {
            new Thread(mailer).start();
        } 
        else 
        {
            mailer.send();
        }
    }

    /**
     * Send emails to specified users. Give true to run in a separate thread.
     * 
     * @param userList
     * @param messageName
     * @param differentThread
     * @throws MessagingException
     */
    public static void send(List<User> userList, String messageName, boolean differentThread) 
            throws MessagingException 
    {
        logger.debug("send(userList, '" + messageName + "', differentThread)");
        // Construction happens here on the caller's thread, so the page fetch and title extraction
        // finish before the choice of thread is made.
        UserMailer mailer = new UserMailer(userList, messageName);
        if (differentThread) 
        {
            new Thread(mailer).start();
        } 
        else 
        {
            mailer.send();
        }
    }

    /**
     * Compose string for 'To' header of a mail message.
     * 
     * @param user
     * @return String for 'To' header of a mail message
     */
    public String createTo(User user) 
    {
        // Each part is appended as-is. A null name or email shows up as the text "null", because
        // StringBuilder.append writes null that way. Example: first "Jo", last "Doe", email E
        // gives "Jo Doe <E>". A null user throws NullPointerException, but send() never passes
        // one.
        String firstName = user.getFirstName();
        String lastName = user.getLastName();
        String email = user.getEmail();

        StringBuilder sb = new StringBuilder();
        sb.append(firstName).append(SPACE);
        sb.append(lastName).append(SPACE);
        sb.append(LEFT_ANGLE);
        sb.append(email).append(RIGHT_ANGLE);
        return sb.toString();
    }

    /**
     * Extracts a title string.
     * 
     * @param body
     * @return String for 'Subject' header of a mail message.
     */
    public String extractTitle(String body) 
    {
        logger.debug("extractTitle(body)");
        // indexOf is case-sensitive, so a page written with "<TITLE>" yields null here.
        return findSubstring(body, "<title>", "</title>");
    }

    /**
     * Only returns first found instance.
     * 
     * @param line
     * @param keyword1
     * @param keyword2
     */
    public static String findSubstring(String line, String keyword1, String keyword2) 
    {
        logger.debug("findSubstring(line, '" + keyword1 + "', '" + keyword2 + "')");
        String key = null;

        try 
        {
            // If keyword1 is missing, indexOf returns -1 and indexOfKeyword1 becomes
            // keyword1.length() - 1. The foundKeyword1 check below then rejects the result.
            // Example: "<html><title>Hi</title>" gives foundKeyword1 6, indexOfKeyword1 13 and
            // indexOfKeyword2 15, and the method returns "Hi".
            int foundKeyword1 = line.indexOf(keyword1);
            int indexOfKeyword1 = foundKeyword1 + keyword1.length();
            // keyword2 is searched only after the end of keyword1, so a closing keyword that
            // appears before the opening one is ignored.
            int indexOfKeyword2 = line.indexOf(keyword2, indexOfKeyword1);
            logger.debug("indexOfKeyword1 = " + indexOfKeyword1 
                    + ", indexOfKeyword2 = " + indexOfKeyword2);

            // indexOfKeyword2 > 0 rejects -1, meaning keyword2 was not found after keyword1. When
            // the two keywords are adjacent, the result is an empty string, not null.
            if ((foundKeyword1 >= 0) && (indexOfKeyword2 > 0)) 
            {
                key = line.substring(indexOfKeyword1, indexOfKeyword2);
            }
        } 
        catch (NullPointerException | IndexOutOfBoundsException e) 
        {
            // ignore;
        }

        // Returns null when either keyword is missing. It also returns null when line or a keyword
        // is null, since the NullPointerException is caught above. Callers must handle null.
        return key;
    }
    
    /**
     * A static email template.
     */
    @SuppressWarnings("unused")
    private String getBodyStatic()
    {
        // Builds a fixed HTML message as one string. The pieces are appended with no line breaks,
        // so the output is a single line of markup.
        StringBuilder sb = new StringBuilder();
        sb.append("<!doctype html>");
        sb.append("<html>");
        sb.append("<head>");
        // A <title> element in this form is what extractTitle reads, so findSubstring would return
        // the text between these tags as the subject.
        sb.append("<title>SkyDesk Beta 1.2</title>");
        sb.append("<style type=\"text/css\">");
        sb.append("html,body,form");
        sb.append("{");
        sb.append("  height:100%;");
        sb.append("  margin:0;");
        sb.append("  padding:0;");
        sb.append("}");
        sb.append("body {");
        sb.append("  font-family:arial;");
        sb.append("  font-size:17px;");
        sb.append("  color:#656668;");
        sb.append("}");
        sb.append(".red { border:red 1px solid }");
        sb.append(".blue { border:blue 1px solid }");
        sb.append(".green { border:green 1px solid }");
        sb.append(".table { display:table }");
        sb.append(".row { display:table-row }");
        sb.append(".cell { display:table-cell }");
        sb.append("a");
        sb.append("{");
        sb.append("  color:#43a1d9;");
        sb.append("  text-decoration:none;");
        sb.append("}");
        sb.append("a:hover");
        sb.append("{");
        sb.append("  color:#43a1d9;");
        sb.append("  text-decoration:underline;");
        sb.append("}");
        sb.append(".header");
        sb.append("{");
        sb.append("  color:#43a1d9;");
        sb.append("  font-weight:bold;");
        sb.append("}");
        sb.append(".header-orange");
        sb.append("{");
        sb.append("  color:#ff7043;");
        sb.append("  font-size:33px;");
        sb.append("}");
        sb.append("div.on");
        sb.append("{");
        sb.append("  background-color:#f5f5f5;");
        sb.append("}");
        sb.append("div.off");
        sb.append("{");
        sb.append("  background-color:#fff;");
        sb.append("}");
        sb.append("</style>");
        sb.append("</head>");
        sb.append("<body>");
        sb.append("");
        sb.append("<div class=\"table\" style=\"width:100%;height:100%;padding:33px 0px;\">");
        sb.append("  <div class=\"row\">");
        sb.append("    <div class=\"cell\" style=\"margin:0px auto;vertical-align:top;\">");
        sb.append("");
        sb.append("      <div class=\"table\" style=\"margin:auto;width:600px;\">");
        sb.append("        <div class=\"row\">");
        sb.append("          <div class=\"cell\">");
        sb.append("");
        sb.append("");
        sb.append("            <table class=\"table\" style=\"width:100%;\">");
        sb.append("              <tr class=\"row\">");
        sb.append("                <td>");
        sb.append("                  <img src=\"http://www.skydesk.example/content/skydesk-logo-235x61.png\" />");
        sb.append("                </td>");
        sb.append("                <td style=\"vertical-align:middle;text-align:right;padding-right:10px;\">");
        sb.append("                  <a href=\"https://cloud.skydesk.example/admin/registration\" style=\"font-size:20px;\">register for free now</a>");
        sb.append("                </td>");
        sb.append("              </tr>");
        sb.append("            </table>");
        sb.append("");
        sb.append("          </div>");
        sb.append("        </div>");
        sb.append("");
        sb.append("        <div class=\"row\">");
        sb.append("          <div class=\"cell\">");
        sb.append("");
        // %#FIRST_NAME#% is the placeholder that send() fills from the FIRST_NAME key of each
        // user's parameter table.
        sb.append("<p>Dear %#FIRST_NAME#%,</p>");
        sb.append("<p>SkyDesk is thrilled to announce the release of Beta 1.2 with new, state-of-the-art features delivered to you in a cleaner look and feel with greater speed and reliability.</p>");
        sb.append("<p>Check out what's new, and then go see for yourself why SkyDesk soars above the rest in the cloud. Visit <a href=\"http://www.skydesk.example\">SkyDesk.example</a> and <a href=\"https://cloud.skydesk.example/admin/login\">login</a> today.</p>");
        sb.append("");
        sb.append("          </div>");
        sb.append("        </div>");
        sb.append("");
        sb.append("        <div class=\"row\">");
        sb.append("          <div class=\"cell header\" style=\"font-size:20px;padding:0px 0px 20px 0px;\">");
        sb.append("Beta 1.2 Release Highlights");
        sb.append("          </div>");
        sb.append("        </div>");
        sb.append("");
        sb.append("        <div class=\"row\">");
        sb.append("          <div class=\"cell\">");
        sb.append("");
        sb.append("            <div class=\"table\" style=\"margin:auto;padding-left:20px;width:100%;\">");
        sb.append("");
        sb.append("              <div class=\"row\">");
        sb.append("                <div class=\"cell on\" style=\"padding:20px\">");
        sb.append("");
        sb.append("                  <div class=\"header-orange\" style=\"padding:0px 0px 20px 0px\">FileSpace</div>");
        sb.append("");
        sb.append("");
        sb.append("                  <a href=\"http://www.youtube.com/watch?v=5BUGdY9Fud8\" style=\"font-size:15px\" target=\"_blank\">");
        sb.append("                    <img src=\"http://www.skydesk.example/content/skydesk-file-storage_243x156.png\" align=\"right\" border=\"0\" style=\"padding:0px 20px\" />");
        sb.append("                  </a>");
        sb.append("");
        sb.append("                  <div style=\"font-size:20px\">");
        sb.append("                    DropBox and Box have been integrated into SkyDesk so you can easily manage files across multiple cloud-based services.");
        sb.append("                  </div>");
        sb.append("                  <div>");
        sb.append("                    <a href=\"http://www.youtube.com/watch?v=5BUGdY9Fud8\" style=\"font-size:15px\" target=\"_blank\">watch the FileSpace video ></a>");
        sb.append("                  </div>");
        sb.append("");
        sb.append("                  <p>Notice a new icon called FileSpace? This is SkyDesk native file solution. Drag files from your hard drive and drop them into FileSpace or any of our integrated file solutions and begin building your document library in the cloud.</p>");
        sb.append("                  <p>Rest assured your data is safe. SkyDesk is architected so your data is not directly exposed to the Internet. We use industry grade encryption when transmitting your personal information over the Internet</p>");
        sb.append("");
        sb.append("                </div>");
        sb.append("              </div>");
        sb.append("");
        sb.append("              <div class=\"row\">");
        sb.append("                <div class=\"cell off\" style=\"padding:20px\">");
        sb.append("");
        sb.append("                  <div class=\"header-orange\" style=\"padding:0px 0px 20px 0px\">SkyDesk adapts to you</div>");
        sb.append("");
        sb.append("");
        sb.append("                  <a href=\"http://www.youtube.com/watch?v=qHRUJcZYQLw\" style=\"font-size:15px\" target=\"_blank\">");
        sb.append("                    <img src=\"http://www.skydesk.example/content/skydesk-adapts-to-you.png\" align=\"right\" border=\"0\" style=\"padding:0px 20px\" />");
        sb.append("                  </a>");
        sb.append("");
        sb.append("                  <div style=\"font-size:20px\">");
        sb.append("                    SkyDesk is now available on Windows, Mac and Linux and in all major browsers like Firefox, Chrome, Opera, Safari and Internet Explorer.");
        sb.append("                  </div>");
        sb.append("                  <div>");
        sb.append("                    <a href=\"http://www.youtube.com/watch?v=qHRUJcZYQLw\" border=\"0\" style=\"font-size:15px\" target=\"_blank\">watch the compatibility video ></a>");
        sb.append("                  </div>");
        sb.append("");
        sb.append("                  <p>");
        sb.append("                    Access your SkyDesk desktop from any computer with an Internet connection and have instant access to your documents, browsing history and open files and tabs. SkyDesk makes every computer your computer!");
        sb.append("                  </p>");
        sb.append("");
        sb.append("                </div>");
        sb.append("              </div>");
        sb.append("");
        sb.append("              <div class=\"row\">");
        sb.append("                <div class=\"cell on\" style=\"padding:20px\">");
        sb.append("");
        sb.append("                  <div class=\"header-orange\" style=\"padding:0px 0px 20px 0px\">Drag & Drop</div>");
        sb.append("");
        sb.append("                  <img src=\"http://www.skydesk.example/content/drag-and-drop_252x157.png\" align=\"right\" style=\"padding:0px 20px\" />");
        sb.append("");
        sb.append("                  <div style=\"font-size:20px;padding-bottom:25px;\">");
        sb.append("                    It's now easier than ever to get organized. Simply drag and drop files of any type between each Space, your local drive, Dropbox or Box.");
        sb.append("                  </div>");
        sb.append("");
        sb.append("                  <p>");
        sb.append("                    With persistence in all Spaces, your SkyDesk desktop adapts to you!");
        sb.append("                  </p>");
        sb.append("");
        sb.append("                </div>");
        sb.append("              </div>");
        sb.append("");
        sb.append("              <div class=\"row\">");
        sb.append("                <div class=\"cell off\" style=\"padding:20px\">");
        sb.append("                  <div class=\"header-orange\" style=\"padding:0px 0px 20px 0px\">Recycle It!</div>");
        sb.append("                  Need to clean out your Spaces and delete files? Now you can! Just drag the item in question to the recycle bin in the tool bar, or right click on it and hit delete.");
        sb.append("                </div>");
        sb.append("              </div>");
        sb.append("");
        sb.append("              <div class=\"row\">");
        sb.append("                <div class=\"cell on\" style=\"padding:20px\">");
        sb.append("                  <div class=\"header-orange\" style=\"padding:0px 0px 20px 0px\">Gratitude</div>");
        sb.append("                  From all of us here at SkyDesk, we would like to sincerely thank you for being one of our beta users.");
        sb.append("                  We really appreciate your feedback and support, so please continue to send all questions and comments to");
        sb.append("                  <a href=\"mailto:info@skydesk.example\" border=\"0\">info@SkyDesk.example</a>");
        sb.append("                  and don't forget to share SkyDesk with your friends!!!");
        sb.append("                </div>");
        sb.append("              </div>");
        sb.append("");
        sb.append("            </div>");
        sb.append("");
        sb.append("          </div>");
        sb.append("        </div>");
        sb.append("");
        sb.append("        <div class=\"row\">");
        sb.append("          <div class=\"cell\" style=\"padding:20px 0px;text-align:center;\">");
        sb.append("");
        sb.append("            <a href=\"http://www.facebook.com/SkyDesk\"><img src=\"http://www.skydesk.example/content/facebook_51x51.png\" border=\"0\" /></a>");
        sb.append("            <a href=\"http://www.twitter.com/SkyDesk\"><img src=\"http://www.skydesk.example/content/twitter_51x51.png\" border=\"0\" /></a>");
        sb.append("            <a href=\"http://www.linkedin.com/company/skydesk\"><img src=\"http://www.skydesk.example/content/linkedin_51x51.png\" border=\"0\" /></a>");
        sb.append("            <a href=\"http://www.youtube.com/user/videos4SkyDesk\"><img src=\"http://www.skydesk.example/content/youtube_51x51.png\" border=\"0\" /></a>");
        sb.append("");
        sb.append("          </div>");
        sb.append("        </div>");
        sb.append("");
        sb.append("        <div class=\"row\">");
        sb.append("          <div class=\"cell\" style=\"padding:20px 0px\">");
        // %#USER_ID#% puts the recipient's id into the link path. It is filled from the USER_ID
        // key, which send() sets from user.getId().
        sb.append("            If you wish to unsubscribe from future mailings, click <a href=\"https://cloud.skydesk.example/mail/unsubscribe/%#USER_ID#%\" border=\"0\">here</a>.");
        sb.append("          </div>");
        sb.append("        </div>");
        sb.append("");
        sb.append("      </div>");
        sb.append("");
        sb.append("    </div>");
        sb.append("  </div>");
        sb.append("</div>");
        sb.append("");
        sb.append("</body>");
        sb.append("</html>");

        // The assembled markup is returned as-is, with its placeholders unfilled. Filling them
        // happens only when PreparedEmail.generateBody runs on it.
        return sb.toString();
    }

}
