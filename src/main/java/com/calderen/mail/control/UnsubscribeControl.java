/*
 * Lets a user unsubscribe from updates after confirming their password. A GET to /<id> stores the
 * text after the slash as the userId request attribute and renders unsubscribe.jsp. The form's
 * POST supplies userId and password; doPost fetches the stored hash for that ID and compares it
 * with SecurityUtil's hash of the submitted password. A match calls UserManager.unsubscribeUpdates
 * and shows a confirmation, and any other outcome shows the form again with a message.
 */
package com.calderen.mail.control;

import com.calderen.mail.manager.UserManager;
import com.calderen.mail.servlet.InitServlet;
import com.calderen.util.SecurityUtil;

import java.io.IOException;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class UnsubscribeControl extends InitServlet
{
    /* Logging */
    private static final Logger logger = LogManager.getLogger();

    @Override
    public void init(ServletConfig config)
            throws ServletException
    {
        /* Debug */
        logger.debug("init(config)");
    }

    public void doGet(HttpServletRequest request, HttpServletResponse response)
            throws IOException, ServletException
    {
        /* Debug */
        logger.debug("doGet(request, response)");

        /* Get path info */
        String pathInfo = request.getPathInfo();
        logger.debug("pathInfo = " + pathInfo);

        /* If path info exists, the user ID follows the leading slash */
        if (pathInfo != null)
        {
            // Dropping the first character removes the slash, so "/42" yields "42". The ID is kept
            // as an unchecked string, and "/" alone yields an empty one.
            String userId = pathInfo.substring(1);
            logger.debug("userId = " + userId);

            /* Put attribute */
            request.setAttribute("userId", userId);

            /* Unsubscribe */
            include(request, response, "/view/unsubscribe.jsp");
        }
    }

    public void doPost(HttpServletRequest request, HttpServletResponse response)
            throws IOException, ServletException
    {
        /* Debug */
        logger.debug("doPost(request, response)");

        /* Initialize */
        String userId = request.getParameter("userId");
        String password = request.getParameter("password");

        /* Debug */
        logger.debug("userId = " + userId);

        /* Initialize */
        String userPassword = null;
        try {
            // Errors from the lookup abort with a ServletException instead of showing the form. A
            // null hash, as for an unknown ID, reaches the message below.
            userPassword = UserManager.selectPasswordByUserId(userId);
        }
        catch (Exception e)
        {
            logger.error(e);
            throw new ServletException(e);
        }

        /* If both were found */
        if ((userPassword != null) && (password != null))
        {
            /* Hash password */
            String passwordHash = SecurityUtil.hashPassword(password);

            /* If they match */
            if (userPassword.equals(passwordHash))
            {
                /* Unsubscribe */
                try {
                    UserManager.unsubscribeUpdates(userId);
                }
                catch (Exception e)
                {
                    logger.error(e);
                    throw new ServletException(e);
                }

                /* Show message */
                include(request, response, "/view/unsubscribeConfirmation.jsp");
                return;
            }
        }

        // No password, no stored hash and a mismatch all end here with one message. userId is
        // restored so the form can post it again.
        request.setAttribute("message", "Incorrect Password");
        request.setAttribute("userId", userId);

        /* Unsubscribe */
        include(request, response, "/view/unsubscribe.jsp");
    }
}
