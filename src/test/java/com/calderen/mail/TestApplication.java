package com.calderen.mail;

import com.calderen.mail.servlet.InitServlet;
import com.icegreen.greenmail.util.DummySSLSocketFactory;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.Security;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import javax.mail.internet.MimeMessage;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.webapp.Configuration;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * The application as the tests run it: the webapp in embedded Jetty at http://localhost:8080/mail
 * (the contextUrl that init.properties builds), against MariaDB, with GreenMail on the SMTP, POP3
 * and IMAP ports and POP3S on 3995, whose certificate the JVM's default SSL sockets trust; started
 * once for all tests of the JVM. HTTP calls share one cookie store.
 */
public class TestApplication
{
    public static final String URL = "http://localhost:8080/mail";
    public static final GreenMail greenMail = new GreenMail(new ServerSetup[] {
        new ServerSetup(3025, null, ServerSetup.PROTOCOL_SMTP),
        new ServerSetup(110, null, ServerSetup.PROTOCOL_POP3),
        new ServerSetup(143, null, ServerSetup.PROTOCOL_IMAP),
        new ServerSetup(3995, null, ServerSetup.PROTOCOL_POP3S)});
    public static final CookieManager cookies = new CookieManager();
    private static Server server = null;

    public static synchronized void start() throws Exception
    {
        if (server == null)
        {
            Security.setProperty("ssl.SocketFactory.provider", DummySSLSocketFactory.class.getName());
            greenMail.start();
            CookieHandler.setDefault(cookies);
            server = new Server(8080);
            Configuration.ClassList.setServerDefault(server).addBefore(
                "org.eclipse.jetty.webapp.JettyWebXmlConfiguration",
                "org.eclipse.jetty.annotations.AnnotationConfiguration");
            server.setHandler(new WebAppContext("src/main/webapp", "/mail"));
            server.start();
        }
        greenMail.purgeEmailFromAllMailboxes();
        cookies.getCookieStore().removeAll();
    }

    public static String get(String path) throws Exception
    {
        return request(path, null);
    }

    /** POSTs form, an already encoded form body. */
    public static String post(String path, String form) throws Exception
    {
        return request(path, form);
    }

    private static String request(String path, String form) throws Exception
    {
        HttpURLConnection connection = (HttpURLConnection) new URL(URL + path).openConnection();
        if (form != null)
        {
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream())
            {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = connection.getInputStream())
        {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; )
            {
                body.write(buffer, 0, n);
            }
            return body.toString("UTF-8");
        }
    }

    /** Runs an update on the application's database and returns the generated key, if any. */
    public static int update(String sql, Object... values) throws Exception
    {
        try (Connection conn = connect(); PreparedStatement stmt = conn.prepareStatement(sql, PreparedStatement.RETURN_GENERATED_KEYS))
        {
            for (int i = 0; i < values.length; i++)
            {
                stmt.setObject(i + 1, values[i]);
            }
            stmt.executeUpdate();
            ResultSet keys = stmt.getGeneratedKeys();
            return keys.next() ? keys.getInt(1) : 0;
        }
    }

    /** The first column of the first row, or null. */
    public static Object query(String sql, Object... values) throws Exception
    {
        try (Connection conn = connect(); PreparedStatement stmt = conn.prepareStatement(sql))
        {
            for (int i = 0; i < values.length; i++)
            {
                stmt.setObject(i + 1, values[i]);
            }
            ResultSet rs = stmt.executeQuery();
            return rs.next() ? rs.getObject(1) : null;
        }
    }

    private static Connection connect() throws Exception
    {
        return DriverManager.getConnection(InitServlet.init.getProperty("db.url"),
            InitServlet.init.getProperty("db.username"), InitServlet.init.getProperty("db.password"));
    }

    /** Adds a user with the password stored as MariaDB's SHA2(password, 256); returns its id. */
    public static int addUser(String username, String password, String firstName, String lastName, String email) throws Exception
    {
        return update("INSERT INTO users (username, password, first_name, last_name, email) VALUES (?, SHA2(?, 256), ?, ?, ?)",
            username, password, firstName, lastName, email);
    }

    public static void deleteUser(int id) throws Exception
    {
        update("DELETE FROM user_preference WHERE user_id = ?", id);
        update("DELETE FROM user_group_has_users WHERE user_id = ?", id);
        update("DELETE FROM users WHERE id = ?", id);
    }

    /** The messages sent to email, once there are count of them or five seconds have passed. */
    public static MimeMessage[] messagesTo(String email, int count) throws Exception
    {
        MimeMessage[] messages = greenMail.getReceivedMessagesForDomain(email);
        for (int i = 0; i < 50 && messages.length < count; i++)
        {
            Thread.sleep(100);
            messages = greenMail.getReceivedMessagesForDomain(email);
        }
        return messages;
    }
}
