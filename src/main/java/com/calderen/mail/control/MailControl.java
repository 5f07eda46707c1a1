/*
 * Serves mail-sending tasks chosen by the path after the servlet mapping. doGet hands the path
 * info to pathInfo, which calls one task. Each task builds a recipient list, either fixed in code
 * or loaded through UserManager, and sends to it only when a send parameter is present. It then
 * renders the list, so one URL serves as both a preview and an actual send. Tasks that hold
 * address strings use BlastMailer and tasks that hold User objects use UserMailer, each passing
 * the blast parameter and true. Failures while loading or sending are only logged, and the page
 * still renders with whatever the list holds.
 */
package com.calderen.mail.control;

import com.calderen.mail.mailer.BlastMailer;
import com.calderen.mail.mailer.UserMailer;
import com.calderen.mail.manager.UserManager;
import com.calderen.mail.model.User;
import com.calderen.mail.servlet.InitServlet;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class MailControl extends InitServlet
{
    /* Logging */
    private static final Logger logger = LogManager.getLogger();

    /**
     * Only logs. It does not call super.init(config), so any setup done in the inherited
     * init(config) does not run for this servlet.
     */
    @Override
    public void init(ServletConfig config)
            throws ServletException
    {
        /* Debug */
        logger.debug("init(config)");
    }

    /**
     * Only GET is handled here. A request to the bare mapping has null path info and gets an empty
     * response.
     */
    public void doGet(HttpServletRequest request, HttpServletResponse response)
            throws IOException, ServletException
    {
        /* Debug */
        logger.debug("doGet(request, response)");

        /* Get path info */
        String pathInfo = request.getPathInfo();
        logger.debug("pathInfo = " + pathInfo);

        /* If path info exists, dispatch on it */
        if (pathInfo != null)
        {
             // Path info keeps its leading slash, so a request ending in /send arrives as "/send".
             pathInfo(request, response, pathInfo);
        }
    }

    /**
     * Each path is matched exactly and case-sensitively. A trailing slash or extra segment, such
     * as "/send/", matches no branch and leaves the response empty.
     */
    public void pathInfo(HttpServletRequest request, HttpServletResponse response,
                         String pathInfo)
            throws ServletException, IOException
    {
        /* Debug */
        logger.debug("pathInfo(request, response, '" + pathInfo + "')");

        /* Call the appropriate task */
        if (pathInfo.equals("/test"))
        {
            test(request, response);
        }
        else if (pathInfo.equals("/userTest"))
        {
            userTest(request, response);
        }
        else if (pathInfo.equals("/userSend"))
        {
            userSend(request, response);
        }
        else if (pathInfo.equals("/send"))
        {
            // send and test render emailList.jsp with address strings, while userSend, userTest
            // and groupSend render userList.jsp with User objects.
            send(request, response);
        }
        else if (pathInfo.equals("/group-send"))
        {
            groupSend(request, response);
        }
    }

    /**
     * Sends the blast to a one-entry address list fixed in code. Only the presence of the send
     * parameter is checked, not its value, so "send=" with an empty value also sends.
     */
    public void test(HttpServletRequest request, HttpServletResponse response)
            throws IOException, ServletException
    {
        /* Debug */
        logger.debug("test(request, response)");

        /* Initialize */
        String blast = request.getParameter("blast");

        /* Debug */
        logger.debug("blast = " + blast);

        /* Initialize */
        List<String> emailList = new ArrayList<String>();
        emailList.add("Alan Smith <alan@mail.example>");

        /* Get parameter */
        String send = request.getParameter("send");

        /* Debug */
        logger.debug("send = " + send);

        /* Try to send emails */
        if (send != null)
        {
            try {
                // blast is null when the parameter is absent and is passed on as is.
                BlastMailer.send(emailList, blast, true);
            }
            catch (Exception e)
            {
                // A failed send is only logged, so the page rendered below looks the same whether
                // or not sending worked.
                logger.error(e);
            }
        }

        // The list is exposed under emailList either way, so a request without send shows who
        // would receive the blast.
        request.setAttribute("emailList", emailList);
        include(request, response, "/view/emailList.jsp");
    }

    /**
     * Works like test, but with five User objects built in code and sent through UserMailer.
     */
    public void userTest(HttpServletRequest request, HttpServletResponse response)
            throws IOException, ServletException
    {
        /* Debug */
        logger.debug("userTest(request, response)");

        /* Initialize */
        String blast = request.getParameter("blast");

        /* Debug */
        logger.debug("blast = " + blast);

        /* Initialize */
        List<User> userList = new ArrayList<User>();
        userList.add(new User("Alan", "Smith", "alan@mail.example"));
        userList.add(new User("Beth", "Jones", "beth@mail.example"));
        userList.add(new User("Studio", "Works", "carol@studio.example"));
        userList.add(new User("Dave", "at Company", "dave@mail.example"));
        userList.add(new User("Erin", "Brown", "erin@agency.example"));

        /* Get parameter */
        String send = request.getParameter("send");

        /* Debug */
        logger.debug("send = " + send);

        /* Try to send emails */
        if (send != null)
        {
            try {
                UserMailer.send(userList, blast, true);
            }
            catch (Exception e)
            {
                logger.error(e);
            }
        }

        request.setAttribute("userList", userList);
        include(request, response, "/view/userList.jsp");
    }

    public void userSend(HttpServletRequest request, HttpServletResponse response)
            throws IOException, ServletException
    {
        /* Debug */
        logger.debug("userSend(request, response)");

        /* Initialize */
        String blast = request.getParameter("blast");

        /* Debug */
        logger.debug("blast = " + blast);

        /* Initialize */
        List<User> userList = new ArrayList<User>();
        try {
            // selectDistinctUsers fills the passed list in place. If it fails, the error is logged
            // and the list keeps whatever was added, possibly nothing, and a send still goes ahead
            // with it.
            UserManager.selectDistinctUsers(userList);
        }
        catch (Exception e)
        {
            logger.error(e);
        }

        /* Get parameter */
        String send = request.getParameter("send");

        /* Debug */
        logger.debug("send = " + send);

        /* Try to send emails */
        if (send != null)
        {
            try {
                UserMailer.send(userList, blast, true);
            }
            catch (Exception e)
            {
                logger.error(e);
            }
        }

        request.setAttribute("userList", userList);
        include(request, response, "/view/userList.jsp");
    }

    /**
     * Same flow as userSend, but the list holds strings filled by
     * selectDistinctFirstNameLastNameEmail and is sent through BlastMailer, like test.
     */
    public void send(HttpServletRequest request, HttpServletResponse response)
            throws IOException, ServletException
    {
        /* Debug */
        logger.debug("send(request, response)");

        /* Initialize */
        String blast = request.getParameter("blast");

        /* Debug */
        logger.debug("blast = " + blast);

        /* Initialize */
        List<String> emailList = new ArrayList<String>();
        try {
            UserManager.selectDistinctFirstNameLastNameEmail(emailList);
        }
        catch (Exception e)
        {
            // On a failed lookup the list may be empty; BlastMailer is still called if send is
            // present.
            logger.error(e);
        }

        /* Get parameter */
        String send = request.getParameter("send");

        /* Debug */
        logger.debug("send = " + send);

        /* Try to send emails */
        if (send != null)
        {
            try {
                BlastMailer.send(emailList, blast, true);
            }
            catch (Exception e)
            {
                logger.error(e);
            }
        }

        request.setAttribute("emailList", emailList);
        include(request, response, "/view/emailList.jsp");
    }

    /**
     * Sends to the users of one group, fixed in code as groupId 8. No request parameter can choose
     * another group.
     */
    public void groupSend(HttpServletRequest request, HttpServletResponse response)
            throws IOException, ServletException
    {
        /* Debug */
        logger.debug("groupSend(request, response)");

        /* Initialize */
        String blast = request.getParameter("blast");

        /* Debug */
        logger.debug("blast = " + blast);

        /* Initialize */
        int groupId = 8;
        List<User> userList = new ArrayList<User>();
        try {
            // Results are added to userList; the size logged below is the number loaded, possibly
            // zero if the query failed.
            UserManager.selectUsersByGroupId(groupId, userList);
        }
        catch (Exception e)
        {
            logger.error(e);
        }

        /* Debug */
        logger.debug("groupSend(request, response): userList.size() = " + userList.size());

        /* Get parameter */
        String send = request.getParameter("send");

        /* Debug */
        logger.debug("send = " + send);

        /* Try to send emails */
        if (send != null)
        {
            try {
                UserMailer.send(userList, blast, true);
            }
            catch (Exception e)
            {
                logger.error(e);
            }
        }

        // The loaded users are rendered whether or not a send happened or succeeded.
        request.setAttribute("userList", userList);
        include(request, response, "/view/userList.jsp");
    }
}
