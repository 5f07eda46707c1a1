/*
 * Holds one mail account's settings as strings: address, incoming server name, port and login,
 * outgoing server name, port and login, protocol names and a contact map. Each field has a paired
 * setter and getter with no validation, so callers must supply usable values. The ports start as
 * "110" and "25" until set.
 */
package com.calderen.mail.model;

import java.util.Map;

/**
 * The MailAccount class holds the settings of a mail account.
 *
 */
public class MailAccount {
  private static final String className = MailAccount.class.getName();
  private String id = null;
  private String userId = null;
  private String emailAddress = null;
  private String popUsername = null;
  private String popPassword = null;
  private String popServer = null;
  /**
   * Kept apart from storeProtocol and transportProtocol; none of the three is derived from
   * another.
   */
  private String protocol = null;
  /**
   * Stays "110", the standard POP3 port, until setPopPort replaces it.
   */
  private String popPort = "110";
  private String smtpServer = null;
  /**
   * Stays "25", the standard SMTP port, until setSmtpPort replaces it.
   */
  private String smtpPort = "25";
  /**
   * Outgoing login is separate from the POP login, and neither falls back to the other when null.
   */
  private String smtpUser = null;
  private String smtpPass = null;
  private String transportProtocol = null;
  private String storeProtocol = null;
  /**
   * Raw Map with no declared key or value types, so callers must cast what they read.
   */
  private Map contactMap = null;
  
  public MailAccount() { }
  /**
   * Sets only id; every other field keeps its initial value.
   */
  public MailAccount(String id) { this.id = id; }
  public void setEmailAddress(String emailAddress) {this.emailAddress = emailAddress;	}
  public String getEmailAddress() { return this.emailAddress; }
  public void setPopUsername(String popUsername) { this.popUsername = popUsername; }
  public String getPopUsername() { return this.popUsername; }
  /**
   * Stores any string, null or non-numeric included, without checks.
   */
  public void setPopPort(String popPort) { this.popPort = popPort; }
  public String getPopPort() { return this.popPort; }
  public void setSmtpServer(String smtpServer) { this.smtpServer = smtpServer; }
  public String getSmtpServer() {	return this.smtpServer; }
  public void setSmtpPort(String smtpPort) { this.smtpPort = smtpPort; }
  public String getSmtpPort() { return this.smtpPort; }
  public void setTransportProtocol(String transportProtocol) { this.transportProtocol = transportProtocol; }
  public String getTransportProtocol() { return this.transportProtocol; }
  public void setStoreProtocol(String storeProtocol) { this.storeProtocol = storeProtocol; }
  public String getStoreProtocol() {	return this.storeProtocol; }
  public void setSmtpUser(String smtpUser) { this.smtpUser = smtpUser; }
  public String getSmtpUser() {	return this.smtpUser; }
  public void setSmtpPass(String smtpPass) { this.smtpPass = smtpPass; }
  public String getSmtpPass() { return this.smtpPass; }
  public void setPopPassword(String popPassword) { this.popPassword = popPassword; }
  public String getPopPassword() { return this.popPassword; }
  public void setPopServer(String popServer) { this.popServer = popServer; }
  public String getPopServer() {	return this.popServer; }
  public void setProtocol(String protocol) { this.protocol = protocol; }
  public String getProtocol() {	return this.protocol; }
  /**
   * Stores the caller's map reference itself, so later changes to that map show through
   * getContactMap.
   */
  public void setContactMap(Map contactMap) { this.contactMap = contactMap; }
  public Map getContactMap() { return this.contactMap; }
} // end MailAccount
