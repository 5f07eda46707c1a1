package com.calderen.mail.model;

/*
 * Stores a user's mail address.
 * 
 */
public class MailAddress {
  
  private static final String AT = "@";
  
  String userName;
  String domain;
  
  public MailAddress(String userName, String domain) {
    this.userName = userName;
    this.domain = domain;
  }
  
  public MailAddress(String address) throws Exception {
    // Splits at the first '@', so "a@b@c" gives userName "a" and domain "b@c". Empty parts are
    // accepted, and a null address throws NullPointerException.
    int indexOfAt = address.indexOf(AT);
    if(indexOfAt == -1) {
      throw new Exception("Invalid e-mail address!");
    }
    userName = address.substring(0, indexOfAt);
    domain = address.substring(indexOfAt + 1);  
  }

  /**
   * This method returns the userName (the part of the e-mail address before the '@').
   * 
   * @return			The userName of the e-mail address.
   */
  public String getUserName() {
    return userName;
  }
  
  /**
   * This method returns the domain of the e-mail address.
   * 
   * @return			The domain of the e-mail address.
   */
  public String getDomain() {
    return domain;
  }
  
  /**
   * This method returns a string representation of the e-mail address.
   * 
   * @return			The e-mail address.
   */
  public String toString() {
    // With the two-argument constructor either part may be null, which prints as "null".
    StringBuilder sb = new StringBuilder();
    sb.append(userName).append(AT).append(domain);
    return sb.toString();
  }
  
}
