/*
 * Fetches a URL's body as text for callers that check for null. Any IOException is logged and
 * turned into null, never thrown.
 */
package com.calderen.mail.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class HttpUtil
{
    private static final Logger logger = LogManager.getLogger();

    /**
     * HTTP GET of url. Returns the body read as UTF-8, or null when the request fails.
     */
    public static String getRequestString(String url)
    {
        logger.debug("getRequestString('" + url + "')");
        try (InputStream in = new URL(url).openStream())
        {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Collects the whole body in 8 KB chunks until read returns -1. Decoding once at the
            // end keeps a multi-byte UTF-8 character that is split across two chunks intact.
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1)
            {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        }
        catch (IOException e)
        {
            logger.error("getRequestString('" + url + "'): " + e);
            return null;
        }
    }
}
