package com.calderen.mail.model;

import java.io.IOException;
import java.util.Vector;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The MailAttachment class is responsible for providing a byte array
 * interface into the javax activation framework via the ByteArrayDataSource.
 */
public class MailAttachment {
  private static final Logger logger = LogManager.getLogger();
  private MailMessage mailMessage = null;
  private String filename = null;
  
  public MailAttachment() { }

  /**
   * Builds the MailAttachment with the message and the name of the attachment.
   * 
   * @param mailMessage							The MailMessage container for the attachment data.
   * @param filename								The name of the attachment to be loaded.
   */
  public MailAttachment(MailMessage mailMessage, String filename) {
    this.mailMessage = mailMessage;
    this.filename = filename;
  }

  /**
   * Reads a mail attachment.
   * 
   * @param attachment							The MailMessage to extract the attachment from.
   * @return												The ByteArrayDataSource for the attachment.
   * @throws IOException						IOException in case of problem loading the attachment.
   */
  private ByteArrayDataSource readAttachment(MailMessage attachment) throws IOException {
    // The data source is named after the requested filename. A body that is not a String, byte[],
    // File or InputStream yields a source with null data.
    return new ByteArrayDataSource(attachment.getBody(), filename, attachment.getContentType());
  }
  
  /**
   * Processes a MailMessage to find and return a specific attachment.
   * 
   * @return												The data source of the attachment, or null if not found.
   * @throws IOException							IOException in case of error.
   */
  public ByteArrayDataSource getAttachment() throws IOException {
    // Returns null when no message was given at construction.
    return getAttachment(mailMessage);
  }
  /**
   * Depth-first search for the first part whose extracted filename equals filename exactly.
   * Returns null if nothing matches, if mailMessage is null, or if filename is null.
   */
  public ByteArrayDataSource getAttachment(MailMessage mailMessage) throws IOException {
    logger.debug("(mailMessage != null) = " + (mailMessage != null));
    if(mailMessage != null) {
      logger.debug("(mailMessage.isString()) = " + mailMessage.isString());
      // The branches are tried in this order, and a message that is several kinds only takes the
      // first that applies. Only this String branch also requires isAttachment.
      if(mailMessage.isString()) {
        logger.debug("(mailMessage.isAttachment()) = " + mailMessage.isAttachment());
        if(mailMessage.isAttachment() &&
          (mailMessage.extractFilename() != null) &&
          (mailMessage.extractFilename().equals(filename))) {
          return readAttachment(mailMessage);
        }
      }
      else if(mailMessage.isMultiPart()) {
        logger.debug("(mailMessage.isMultiPart()) " + mailMessage.isMultiPart());
        Vector<MailMessage> v = mailMessage.getBodyParts();
        // A null or empty part list falls through to return null.
        if(v != null && v.size() > 0) {
          logger.debug("v.size() " + v.size());
          for(int i=0;i<v.size();i++) {
            MailMessage mailMessageTemp = v.elementAt(i);
            logger.debug("(mailMessageTemp != null) " + (mailMessageTemp != null));
            if(mailMessageTemp != null) {
              /*
               * Recursive check for the attachment
               */
              ByteArrayDataSource nested = getAttachment(mailMessageTemp);
              // The recursion already matches the child itself in most branches. The check below
              // also catches a child it skips, such as a String part not flagged as an attachment
              // or a multipart part that has a filename.
              if(nested != null) return nested;
              logger.debug("if(mailMessageTemp.extractFilename() != null) && (mailMessageTemp.extractFilename().equals(filename))");
              logger.debug("if(" + mailMessageTemp.extractFilename() + " != null) && (" + 
                mailMessageTemp.extractFilename() + ".equals(" + filename + "))");
              logger.debug("if(" + (mailMessageTemp.extractFilename() != null) + " && " +
                (mailMessageTemp.extractFilename() != null && mailMessageTemp.extractFilename().equals(filename)) + ")");
              if((mailMessageTemp.extractFilename() != null) &&
                (mailMessageTemp.extractFilename().equals(filename))) {
                return readAttachment(mailMessageTemp);
              }
            }
          }
        }
      }
      else if(mailMessage.isInputStream()) {
        logger.debug("(mailMessage.isInputStream()) " + mailMessage.isInputStream());
        logger.debug("if((mailMessage.extractFilename() != null) && (mailMessage.extractFilename().equals(filename))");
        logger.debug("if((" + mailMessage.extractFilename() + " != null) && (" + 
          mailMessage.extractFilename() + ".equals(" + filename + "))");
        logger.debug("if(" + (mailMessage.extractFilename() != null) + " && " +
          (mailMessage.extractFilename() != null && mailMessage.extractFilename().equals(filename)) + ")");
        if((mailMessage.extractFilename() != null) && 
          (mailMessage.extractFilename().equals(filename))) {
          return readAttachment(mailMessage);
        }
      }
      else if(mailMessage.isAttachment()) {
        logger.debug("(mailMessage.isAttachment()) " + mailMessage.isAttachment());
        logger.debug("if(mailMessage.extractFilename() != null) && (mailMessage.extractFilename().equals(filename))");
        logger.debug("if(" + (mailMessage.extractFilename() != null) + " && " +
          (mailMessage.extractFilename() != null && mailMessage.extractFilename().equals(filename)) + ")");
        if((mailMessage.extractFilename() != null) &&
          (mailMessage.extractFilename().equals(filename))) {
          return readAttachment(mailMessage);
        }
      }
      else {
        if((mailMessage.extractFilename() != null) &&
          (mailMessage.extractFilename().equals(filename))) {
          return readAttachment(mailMessage);
        }
      }
    }
    return null;
  }
  
}
