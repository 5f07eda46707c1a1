package com.calderen.mail.control;

import com.calderen.mail.manager.UserManager;
import com.calderen.mail.model.User;
import com.calderen.mail.servlet.InitServlet;
import com.calderen.util.SecurityUtil;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.sql.SQLException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DevControl extends InitServlet
{
    /* Logging */
    private static final String className = DevControl.class.getName();
    private static final Logger logger = LogManager.getLogger();

    /* HTTP header name */
    private static final String USER_AGENT = "User-Agent";

    private String dir = null;

    /* Task */
    protected final String DEFAULT_TASK = "dev";

    /* Panel JSPs */
    private final String DIR_JSP = "/view/dev/";

    public void doPost(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {


        /* Debug */
        logger.debug("doPost(request, response)");

        /* Log in */
        login(request, response);


    }

    public void doGet(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException
    {
        /* Debug */
        logger.debug("doGet(request, response)");

        /* Session */
        Integer userIdInt;
        HttpSession session = request.getSession(false);
        if (session != null)
        {
            /* Get the user ID from the session, if it exists */
            userIdInt = (Integer)session.getAttribute("userId");

            /* Debug */
            logger.debug("doGet(request, response): userIdInt = " + userIdInt);

            /* If the user is already logged in */
            if (userIdInt != null)
            {
                String pathInfo = request.getPathInfo();
                if (pathInfo != null)
                {
                    logger.debug("pathInfo = '" + pathInfo + "'");
                    pathInfo(request, response, pathInfo);
                    return;
                }

                /* Initialize task ID */
                String taskId;

                /* If a page was requested */
                if ((taskId = request.getParameter("taskId")) == null)
                {
                    /* Get the default task */
                    taskId = DEFAULT_TASK;
                }

                /* Debug */
                logger.debug("doGet(request, response): taskId = '" + taskId + "'");

                try {
                    /* If the dev page was requested, perform the dev task */
                    if (taskId.equals("dev"))
                    {
                        dev(request, response);
                    }
                    /* If the classes page was requested, perform the classes task */
                    else if (taskId.equals("classes"))
                    {
                        classes(request, response);
                    }
                    /* Compile all JSPs */
                    else if(taskId.equals("compileAllJSPs")){
                        compileAllJSPs(request, response);
                    }
                    /* Otherwise */
                    else
                    {
                        /* Get the JSP URL; a task is a page name in the panel folder, never a path */
                        String jspName = DIR_JSP + taskId + ".jsp";
                        if (!taskId.matches("[\\w-]+"))
                        {
                            throw new FileNotFoundException(jspName);
                        }

                        /* Show the page */
                        System.out.println(jspName);
                        include(request, response, jspName);
                    }
                } catch (FileNotFoundException fnfe)
                {
                    logger.warn("The task '" + taskId + "' cannot be processed by the servlet '" +
                                className + "'.");
                }

            }
            /* If the user is not already logged in */
            else
            {
                /* Show the login page */
                include(request, response, DIR_JSP + "login.jsp");
            }
        }

        /* If there is no session */
        else
        {
            /* Show the login page */
            include(request, response, DIR_JSP + "login.jsp");
        }
    }

    public void pathInfo(HttpServletRequest request, HttpServletResponse response,
                         String pathInfo)
            throws IOException, ServletException {

        /* Debug */
        logger.debug("pathInfo(request, response, '" + pathInfo + "')");

        /* If this was a log in request */
        if (pathInfo.equals("/login"))
        {
            login(request, response);
        }

        /* If this was a log out request */
        else if (pathInfo.equals("/logout"))
        {
            logout(request, response);
        }
    }

    public void login(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException
    {
        /* Debug */
        logger.debug("login(request, response)");

        /* Get the credentials */
        String username = request.getParameter("username");
        String password = request.getParameter("password");

        /* Debug */
        logger.debug("login(request, response): username = " + username);

        /* Check for username and password */
        try {
            String userAndPass[] = new String[2];
            int userId = UserManager.selectIdUsernamePasswordByUsername(username, userAndPass);
            if (userId > 0)
            {
                /* Debug */
                logger.debug("userAndPass[0] = '" + userAndPass[0] + "'");

                /* Hash password */
                String passwordHash = SecurityUtil.hashPassword(password);

                /* If the username and password match their hashed version */
                if ((userAndPass[1] != null) && userAndPass[1].equals(passwordHash))
                {
                    User user = new User();
                    user.setId(userId);

                    UserManager.selectUser(user);
                    user.setLoggedIn(true);

                    /* Store the user */
                    request.setAttribute("user", user);
                    request.setAttribute("userId", userId);

                    /* Log in user */
                    loginUser(request, response, user);

                    dev(request, response);
                    return;
                }
            }

            /* Unknown user or wrong password: show the login page again */
            include(request, response, DIR_JSP + "login.jsp");
        }
        /* If there was an SQLException */
        catch (SQLException e)
        {
            e.printStackTrace();
            throw new ServletException(e);
        }
        /* If there was an exception */
        catch (Exception e)
        {
            e.printStackTrace();
            throw new ServletException(e);
        }
    }

    public void logout(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException
    {
        /* Debug */
        logger.debug("logout(request, response)");

        /* Log out the user */
        try
        {
            logoutUser(request, response);

            /* Show the login page */
            include(request, response, DIR_JSP + "login.jsp");
        }
        /* If there was an SQLException */
        catch (SQLException e)
        {
            e.printStackTrace();
        }
        /* If there was an exception */
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Shows the dev panel
     */
    public void dev(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException
    {
        /* Debug */
        logger.debug("dev(request, response)");

        /* Show the page */
        include(request, response, DIR_JSP + "dev.jsp");
    }

    public void classes(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException
    {
        /* Debug */
        logger.debug("classes(request, response)");

        /* Show the page */
        include(request, response, DIR_JSP + "classes.jsp");
    }

    public void compileAllJSPs(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException
    {
        /* Show the page */
        include(request, response, "/view/compileAllJSPs.jsp");
    }


    /**
     * Sets up a new session for a user that has been authenticated, storing the
     * remote address and the user ID in it.
     * @param request the request object contains session information
     * @param response the response object contains session information
     * @param user the user to login
     */
    protected void loginUser(HttpServletRequest request,
                             HttpServletResponse response,
                             User user)
            throws SQLException, Exception {

        /* Debug */
        logger.debug("loginUser(request, response, user)");
        logger.debug("user.getId() = " + user.getId());

        try
        {
            /* Get the session, under a new ID so that an ID known before the log in is not reused */
            HttpSession newSession = request.getSession(true);
            request.changeSessionId();
            if (newSession != null)
            {
                try
                {
                    int userId = user.getId();
                    logger.debug("userId = " + userId);

                    /* Debug */
                    logger.debug("newSession.getId() = " + newSession.getId());
                    String userAgentString = request.getHeader(USER_AGENT);
                    logger.debug("userAgent = '" + userAgentString + "'");

                    /* Debug */
                    String remoteAddr = request.getRemoteAddr();
                    String protocol = request.getProtocol();
                    String characterEncoding = request.getCharacterEncoding();
                    String locale = request.getLocale().toString();
                    logger.debug("remoteAddr        = " + remoteAddr);
                    logger.debug("protocol          = " + protocol);
                    logger.debug("characterEncoding = " + characterEncoding);
                    logger.debug("locale            = " + locale);

                    /* Debug. Examples:
                     *   User Agent:      Mozilla/5.0 (Windows NT 6.1; Win64; x64)
                     *   AppleWebKit/537.36 (KHTML, like Gecko) Chrome/37.0.2062.120 Safari/537.36
                     *   Accept:          text/html,application/xhtml+xml,application/xml;q=0.9,* /*;q=0.8
                     *   Accept encoding: gzip,deflate,sdch
                     *   Accept charset:  ISO-8859-1,utf-8;q=0.7,*;q=0.3
                     *   Accept language: en-US,en;q=0.8
                     */
                    String accept = request.getHeader("Accept");
                    String acceptEncoding = request.getHeader("Accept-Encoding");
                    String acceptCharset = request.getHeader("Accept-Charset");
                    String acceptLanguage = request.getHeader("Accept-Language");
                    String host = request.getHeader("Host");
                    String referer = request.getHeader("Referer");
                    logger.debug("accept         = " + accept);
                    logger.debug("acceptEncoding = " + acceptEncoding);
                    logger.debug("acceptCharset  = " + acceptCharset);
                    logger.debug("acceptLanguage = " + acceptLanguage);
                    logger.debug("host           = " + host);
                    logger.debug("userAgent      = " + userAgentString);
                    logger.debug("referer        = " + referer);

                    /* Save reverse lookup information in the session */
                    logger.debug("newSession.setAttribute('IP', '" + remoteAddr + "')");
                    logger.debug("newSession.setAttribute('userId', " + userId + ")");
                    newSession.setAttribute("IP", remoteAddr);
                    newSession.setAttribute("userId", userId);

                }
                /* If there was an exception */
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
            /* If the session was null */
            else
            {
                /* Print a warning */
                logger.warn("loginUser(request, response, user): session is null");
            }
        }
        catch (Exception e)
        {
            logger.error(e);
        }
    }

    protected void logoutUser(HttpServletRequest request,
                              HttpServletResponse response)
            throws SQLException, Exception
    {
        /* Debug */
        logger.debug("logoutUser(request, response)");

        /* Get the session */
        HttpSession httpSession = request.getSession(false);
        if (httpSession != null)
        {
            /* Get the session name */
            String sessionName = httpSession.getId();

            /* Debug */
            logger.debug("sessionName = " + sessionName);

            /* Get the user ID to retrieve session data from */
            Integer userId = (Integer)httpSession.getAttribute("userId");

            /* Debug */
            logger.debug("userId = " + userId);

            /* Remove the reverse session lookup information */
            httpSession.removeAttribute("userId");

            /* If the user ID was found */
            if (userId != null)
            {
                try
                {
                    /* Update the user as logged out */
                    UserManager.updateUserLogout(userId);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
        /* If the session was null */
        else
        {
            /* Print a warning */
            logger.warn("logoutUser(request, response): session is null");
        }
    }
}
