/*
 * Sets up shared application state once per class load: the first init call reads init.properties
 * from the classpath, builds the context, cloud and www base URLs from their protocol, server,
 * port and context values, and stores each URL both back into the shared Properties and as a
 * ServletContext attribute. When database setup is enabled, it then creates one ConnectionPool and
 * passes it to ConnectionManager, ClassManager and ConnectionPoolManager. Servlets extending this
 * class use include to dispatch to a page with a content type. The static attribute and path
 * helpers read servletContext and realPath, which stay null until init has run.
 */
package com.calderen.mail.servlet;

import com.calderen.database.connection.ConnectionManager;
import com.calderen.database.connection.ConnectionPool;
import com.calderen.database.manager.ClassManager;
import com.calderen.database.manager.ConnectionPoolManager;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Properties;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.time.StopWatch;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

////////////////////////////////////////////////////////////////////////////////////////////
public class InitServlet extends HttpServlet
//////////////////////////////////////////////////////////////////////////////////////////// 
   {
   // =========================================================================================
   // Instance constants
   // =========================================================================================
   private final String className = getClass().getSimpleName();

   // =========================================================================================
   // Class variables 
   // =========================================================================================
   
   // get logger
   private static final Logger logger                                        = LogManager.getLogger();
   
   public static final int DEFAULT_PORT           = 80;
   
   public static final String DIR_VIEW            = "/view/";

   // Constants for JSPs
   public static final String SPACE               = " ";
   /**
    * Used both as the argument to getRealPath and as the value that blank protocol and port
    * settings are compared against.
    */
   public static final String EMPTY               = "";
   public static final String APOS                = "'";
   public static final String TEXT_HTML           = "text/html";
   public static final String TEXT_HTML_UTF8      = "text/html; charset=UTF-8";
   public static final String RESPONSE_COLON_SPACE= "RESPONSE: ";

   // for constructing web page names
   public static final String DOT                 = ".";
   /**
    * With DIR_VIEW these form context-relative page paths for include, e.g. DIR_VIEW + "inbox" +
    * DOT_JSP gives "/view/inbox.jsp".
    */
   public static final String DOT_JSP             = ".jsp";
   
   // for constructing: www.server, cloud.server and defaults
   public static final String WWW_PROTOCOL        = "www.protocol";
   public static final String WWW_SERVER          = "www.server";
   public static final String WWW_PORT            = "www.port";
   public static final String WWW_CONTEXT         = "www.context";

   /**
    * Property keys read from init.properties; each group of four supplies protocol, server, port
    * and context for one base URL built in init.
    */
   public static final String CLOUD_PROTOCOL      = "cloud.protocol";
   public static final String CLOUD_SERVER        = "cloud.server";
   public static final String CLOUD_PORT          = "cloud.port";
   public static final String CLOUD_CONTEXT       = "cloud.context";


   // =========================================================================================
   // Class objects
   // =========================================================================================
   private static boolean inited                  = false;
   /**
    * Shared loaded properties, later extended with contextUrl, cloudUrl and wwwUrl; stays null if
    * loading fails.
    */
   public  static Properties init                 = null;
   /**
    * Created at most once because of the null check in init; stays null when initDb is false or
    * pool creation throws.
    */
   public  static ConnectionPool connPool         = null;
   /**
    * Static so the static helpers can reach the context captured from the first ServletConfig.
    */
   private static ServletContext servletContext;
   public  static String realPath;
   public  static String initProperties;
   public  ServletConfig config;
   public  ServletContext context;


   // =========================================================================================
   // Init Servlet
   // =========================================================================================
   public void init(ServletConfig config) throws ServletException
      {
      logger.debug("init(config)");
      // Only the first instance of this class in the class loader runs setup; later instances go
      // straight to super.init. inited is set even when setup throws, so a failed setup is not
      // attempted again.
      if(!inited)
         {
         logger.warn("APPLICATION \"" + config.getServletContext().getServletContextName() + "\" starting...");
         logger.warn("Servlet container's API version : \"" + config.getServletContext().getMajorVersion() + "." + config.getServletContext().getMinorVersion() + "\"");
         logger.warn("Server Info : \"" + config.getServletContext().getServerInfo() + "\"");
         
         try
            {
            // get init StopWatch
            StopWatch sw = new StopWatch();
            sw.start();
            // Captured before the properties are loaded, so the attribute helpers work even if
            // loading later fails.
            servletContext = config.getServletContext();
      
            // get properties
            try(InputStream is = getClass().getResourceAsStream("/init.properties"))
               {
               // The try-with-resources closes the stream after loading. A missing resource gives
               // a null stream, and Properties.load then throws NullPointerException, which
               // escapes getProperties and is logged by the outer catch below.
               init = getProperties(is);
               }

            // Write out properties to debug
            StringWriter stringWriter = new StringWriter();
            PrintWriter printWriter = new PrintWriter(stringWriter);
            init.list(printWriter);
            logger.debug(stringWriter.toString());

            // Filesystem path of the web application root, used by getPath; the container may
            // return null when it cannot map the path.
            realPath       = servletContext.getRealPath(EMPTY);
            logger.debug  ("realPath     = " + realPath);

            // get property values
            String contextPath = servletContext.getContextPath();     
            String protocol    = init.getProperty("protocol"); 
            String server      = init.getProperty("server"); 
            String port        = init.getProperty("port");
            
            logger.debug  ("contextPath = " + contextPath);
            logger.debug  ("server      = " + server);
            logger.debug  ("port        = " + port);

            // Raw server and port values are exposed to pages as separate attributes, apart from
            // the full URL.
            servletContext.setAttribute("server", server);
            servletContext.setAttribute("port"  , port  );
                               
            StringBuilder sb = new StringBuilder();
            if(protocol != null && !protocol.equals(EMPTY))
               {
               sb.append(protocol).append("://");
               }
            else
               {
               sb.append("http://");
               }
            sb.append(server);
            if(port != null && !port.equals(EMPTY))
               {
               sb.append(":").append(port);
               }
            // The container returns "" for the root context, so nothing is appended there.
            if(contextPath != null)
               {
               sb.append(contextPath);
               }
            String contextUrl = sb.toString();
            // Written back into init so code reading the Properties finds the derived URL next to
            // the loaded keys.
            init.setProperty("contextUrl", contextUrl);
            servletContext.setAttribute("contextUrl", contextUrl);
            logger.debug  ("contextUrl = " + contextUrl);

            //  www.server, cloud.server and defaults
            String wwwProtocol = init.getProperty(WWW_PROTOCOL); 
            String wwwServer = init.getProperty(WWW_SERVER); 
            String wwwPort = init.getProperty(WWW_PORT);
            String wwwContext = init.getProperty(WWW_CONTEXT);
   
            String cloudProtocol = init.getProperty(CLOUD_PROTOCOL); 
            String cloudServer = init.getProperty(CLOUD_SERVER); 
            String cloudPort = init.getProperty(CLOUD_PORT);
            String cloudContext = init.getProperty(CLOUD_CONTEXT);

            logger.debug  ("wwwProtocol = " + wwwProtocol);
            logger.debug  ("wwwServer = " + wwwServer);
            logger.debug  ("wwwPort = " + wwwPort);
            logger.debug  ("wwwContext = " + wwwContext);


            sb = new StringBuilder();
            if(cloudProtocol != null && !cloudProtocol.equals(EMPTY))
               {
               sb.append(cloudProtocol).append("://");
               }
            else
               {
               sb.append("http://");
               }
            sb.append(cloudServer);
            if(cloudPort != null && !cloudPort.equals(EMPTY))
               {
               sb.append(":").append(cloudPort);
               }
            if(cloudContext != null)
               {
               sb.append(cloudContext);
               }
            String cloudUrl = sb.toString();
            init.setProperty("cloudUrl", cloudUrl);
            servletContext.setAttribute("cloudUrl", cloudUrl);
            
            
            sb = new StringBuilder();
            if(wwwProtocol != null && !wwwProtocol.equals(EMPTY))
               {
               sb.append(wwwProtocol).append("://");
               }
            else
               {
               sb.append("http://");
               }
            sb.append(wwwServer);
            if(wwwPort != null && !wwwPort.equals(EMPTY))
               {
               sb.append(":").append(wwwPort);
               }
            if(wwwContext != null)
               {
               sb.append(wwwContext);
               }
            String wwwUrl = sb.toString();
            init.setProperty("wwwUrl", wwwUrl);
            servletContext.setAttribute("wwwUrl", wwwUrl);
            logger.debug("wwwUrl = " + wwwUrl);

            // Connect to database            
            boolean initDb   = (init.getProperty("initDb") == null || new Boolean(init.getProperty("initDb")));
            // initDb is true when the key is absent or its value is "true" in any letter case; any
            // other value, such as "yes", disables database setup.
            logger.info   ("  initDb = " + initDb);

            // Initialize connPool
            if(initDb && connPool == null)
               {
               // Creation failures are logged and not rethrown, so connPool stays null and the
               // manager setup below is skipped.
               try
                  {
                  connPool = new ConnectionPool(init);
                  }
               catch(IOException e)
                  {
                  logger.error("IOException creating the connection pool. " + e.getMessage());
                  }
               catch(Exception e)
                  {
                  logger.error("Exception creating the connection pool. " + e.getMessage());
               
                  StringWriter sr = new StringWriter();
                  PrintWriter pw = new PrintWriter(sr);
                  e.printStackTrace(pw);
                  logger.error(sr.toString());
                  }
               }
            
            if(connPool != null)
               {
               // All three managers receive the same pool, and only when one exists.
               logger.info("  connPool: " + connPool);

               // Load the Connection Manager SQL Statements
               ConnectionManager.loadStatements(connPool);
               
               // put classes string to class into map
               ClassManager.init(connPool);
               
               // Init ConnectionPool Manager
               ConnectionPoolManager.initConnectionPoolMap(connPool);
               }

            // The reported start time covers property loading, URL building and any pool and
            // manager setup.
            sw.stop();
            logger.warn(config.getServletContext().getServletContextName() + " (" + contextUrl + ") started in " + sw.getTime() + "ms");
            }
         catch(Exception e)
            {
            // Any exception from the setup steps ends up here: it is logged with its stack trace,
            // and init goes on to mark itself done and call super.init, leaving whatever state was
            // reached before the failure.
            logger.error("InitServlet Exception creating Application.");
            
            StringWriter sr = new StringWriter();
            PrintWriter pw = new PrintWriter(sr);
            e.printStackTrace(pw);
            logger.error(sr.toString());
            }


         inited = true;
         } // if(!inited)

      // Runs for every instance, whether or not setup ran, so each servlet still has its
      // ServletConfig stored by the base class.
      super.init(config);
      } // init

   
   ////////////////////////////////////////////////////////////////////////////////////////////
   protected void include(HttpServletRequest request, HttpServletResponse response, String webPageId) throws IOException, ServletException
   //////////////////////////////////////////////////////////////////////////////////////////// 
      {
      // Defaults to UTF-8 HTML for callers that pass no content type.
      include(request, response, webPageId, TEXT_HTML_UTF8);

      } // include


   // =========================================================================================
   // include target web page
   // =========================================================================================
   protected void include(HttpServletRequest request, HttpServletResponse response, String webPageId, String contentType) throws IOException, ServletException
      {
      // set contentType 
      response.setContentType(contentType);
   
      // The content type is set before the dispatch so it is in place when the included page
      // writes output.
      StringBuilder sb=new StringBuilder();
      sb.append(RESPONSE_COLON_SPACE).append(webPageId);
      logger.info(sb.toString());
   
      // webPageId is resolved against the static context captured in init, so it must be a
      // context-relative path. A FileNotFoundException is logged and swallowed, leaving the
      // response without that page's content; other IOExceptions and ServletExceptions propagate
      // to the caller.
      try{servletContext.getRequestDispatcher(webPageId).include(request, response);}
      catch(FileNotFoundException e)
         {
         logger.error("FileNotFoundException: include(request, response, '" + webPageId + "', '" + contentType + "'): e.getMessage() = " + e.getMessage());
         }
      } // include
   
   
   
   // =========================================================================================
   // attribute get/set/remove 
   // ----------------------------------------------------------------------------------------- 
   public static Object getAttribute(String name)
      {
      // These three delegate to the application-wide context and need init to have run first;
      // before that servletContext is null and each call throws NullPointerException.
      return servletContext.getAttribute (name);
      } // getAttribute
   
   public static void setAttribute(String name, Object object)
      {
      servletContext.setAttribute (name, object);
      } // setAttribute
   
   public static void removeAttribute(String name)
      {
      servletContext.removeAttribute (name);
      } // removeAttribute
   
   // =========================================================================================
   // path support
   // ----------------------------------------------------------------------------------------- 
   public static String getPath(String relativePath)
      {
      logger.debug("getPath('" + relativePath + "')");

      StringBuilder sb = new StringBuilder();
      // Plain concatenation with no separator added, so relativePath must supply any separator
      // realPath lacks; a null realPath makes the result start with "null".
      sb.append(realPath).append(relativePath);
      return sb.toString();
      } // getPath
   
   
   // =========================================================================================
   // static properties loading method 
   // =========================================================================================
   public static Properties getProperties(InputStream is)
      {
      // A new Properties object is filled on each call; nothing is cached.
      Properties properties = new Properties();
   
      try
         {
         properties.load(is);
         return properties;
         }
      catch(IOException ioe)
         {
         // Returns null on a read error, so init's later call to init.list throws and the outer
         // catch logs the failure.
         return null;
         }
      } // getProperties


   } // InitServlet
