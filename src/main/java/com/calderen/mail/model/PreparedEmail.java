/*
 * Holds an email template, a subject and a body in which placeholders written as %#key#% are
 * replaced by values looked up in a Hashtable. getSubject(Hashtable), generateBody and
 * generateBodyHtml run the same scan and differ only in whether they read the subject or the body;
 * the HTML variant produces exactly what generateBody does. The name, description and other fields
 * are plain properties.
 */
package com.calderen.mail.model;

import java.util.Hashtable;

public class PreparedEmail
{
    /**
     * A placeholder opens with DELIM1 and closes with DELIM2, and the text between them is the
     * lookup key.
     */
    private static final String DELIM1 = "%#";
    private static final String DELIM2 = "#%";
    
    private String name = null;
    private String nameNew = null;
    private String messageName = null;
    private String messageNameNew = null;
    private String body = null;
    private String subject = null;
    private String description = null;
    
    
    public PreparedEmail()
    {
        super();
    }
    
    public PreparedEmail(String subject, String body)
    {
        super();
        this.subject = subject;
        this.body = body;
    }
    
    public PreparedEmail(String body)
    {
        super();
        this.body = body;
    }
    
    public void setName(String name)
    {
        this.name = name;
    }
    
    public void setNameNew(String nameNew)
    {
        this.nameNew = nameNew;
    }

    public void setSubject(String subject)
    {
        this.subject = subject;
    }
    
    public void setBody(String body)
    {
        this.body = body;
    }
    
    public void setDescription(String description)
    {
        this.description = description;
    }
    
    public String getName()
    {
        return this.name;
    }
    
    public String getNameNew()
    {
        return this.nameNew;
    }

    public String getSubject()
    {
        return this.subject;
    }
    
    /**
     * Returns null when no subject is set. Values must be Strings or the cast fails with
     * ClassCastException; parameters is read only once a placeholder opens, so a null table works
     * for text without placeholders.
     */
    public String getSubject(Hashtable parameters)
    {
        if (this.getSubject() == null) { return null; }
        
        String subject = this.getSubject();
        StringBuilder outputString = new StringBuilder();
        
        int startpos = 0;
        int endpos = 0;
        int len = subject.length();
        String curtoken;
        
        while (true) {
            // Copies the text up to the next opening delimiter, or to the end when none remains,
            // and then stops.
            endpos = subject.indexOf(PreparedEmail.DELIM1, startpos);
            if (endpos == -1) endpos = len;
            outputString.append(subject.substring(startpos, endpos));
            
            if (endpos == len) break;
            
            startpos = endpos + PreparedEmail.DELIM1.length();
            endpos = subject.indexOf(PreparedEmail.DELIM2, startpos);
            
            if (endpos != -1) {
                // Example: "Hi %#name#%!" with name mapped to Ann gives "Hi Ann!"; with no name
                // entry the placeholder is dropped, giving "Hi !".
                if ((curtoken = (String)parameters.get(subject.substring(startpos, endpos))) != null)
                    outputString.append(curtoken);
                // Scanning resumes just past the closing delimiter.
                startpos = endpos + PreparedEmail.DELIM2.length();
            }
            else {
                // An opening delimiter with no closing one is dropped and the rest kept, so "Hi
                // %#name" gives "Hi name".
                outputString.append(subject.substring(startpos, len));
                break;
            }
        }
        return outputString.toString();
    }

    public String getBody()
    {
        return this.body;
    }
    
    public String getDescription()
    {
        return this.description;
    }
    
    public String generateBody(Hashtable parameters)
    {
        // Same substitution as getSubject(Hashtable), applied to the body; a null body gives null.
        if (this.getBody() == null) { return null; }
        
        String body = this.getBody();
        StringBuilder outputString = new StringBuilder();
        
        int startpos = 0;
        int endpos = 0;
        int len = body.length();
        String curtoken;
        
        while (true) {
            endpos = body.indexOf(PreparedEmail.DELIM1, startpos);
            if (endpos == -1) endpos = len;
            outputString.append(body.substring(startpos, endpos));
            
            if (endpos == len) break;
            
            startpos = endpos + PreparedEmail.DELIM1.length();
            endpos = body.indexOf(PreparedEmail.DELIM2, startpos);
            
            if (endpos != -1) {
                if ((curtoken = (String)parameters.get(body.substring(startpos, endpos))) != null)
                    outputString.append(curtoken);
                startpos = endpos + PreparedEmail.DELIM2.length();
            }
            else {
                outputString.append(body.substring(startpos, len));
                break;
            }
        }
        return outputString.toString();
    }

    /**
     * Output is identical to generateBody for the same input, and values are inserted as given.
     */
    public String generateBodyHtml(Hashtable parameters)
    {
        if (this.getBody() == null) { return null; }
        
        String body = this.getBody();
        StringBuilder outputString = new StringBuilder();
        
        int startpos = 0;
        int endpos = 0;
        int len = body.length();
        String curtoken;
        
        while (true) {
            endpos = body.indexOf(PreparedEmail.DELIM1, startpos);
            if (endpos == -1) endpos = len;
            outputString.append(body.substring(startpos, endpos));
            
            if (endpos == len) break;
            
            startpos = endpos + PreparedEmail.DELIM1.length();
            endpos = body.indexOf(PreparedEmail.DELIM2, startpos);
            
            if (endpos != -1) {
                if ((curtoken = (String)parameters.get(body.substring(startpos, endpos))) != null)
                    outputString.append(curtoken);
                startpos = endpos + PreparedEmail.DELIM2.length();
            }
            else {
                outputString.append(body.substring(startpos, len));
                break;
            }
        }
        return outputString.toString();
    }

}
