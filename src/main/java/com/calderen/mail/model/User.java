/*
 * Plain holder for one user row. The value constructors fill the names and email; only the
 * four-argument constructor also sets id, which otherwise stays 0 until setId is called. The
 * loggedIn flag is only written here and is not part of any constructor.
 */
package com.calderen.mail.model;

/**
 * A user of the users table, as the managers, mailers and views read it.
 */
public class User
{
    private int id;
    private String firstName = null;
    private String lastName = null;
    private String email = null;
    private boolean loggedIn = false;

    public User()
    {
    }

    public User(String firstName, String lastName, String email)
    {
        this.firstName = firstName;
        this.lastName = lastName;
        this.email = email;
    }

    public User(int id, String firstName, String lastName, String email)
    {
        // Delegates to the three-argument constructor, then sets id, so the name and email fields
        // are filled the same way by both.
        this(firstName, lastName, email);
        this.id = id;
    }

    public int getId()
    {
        return this.id;
    }

    public void setId(int id)
    {
        this.id = id;
    }

    public String getFirstName()
    {
        return this.firstName;
    }

    public void setFirstName(String firstName)
    {
        this.firstName = firstName;
    }

    public String getLastName()
    {
        return this.lastName;
    }

    public void setLastName(String lastName)
    {
        this.lastName = lastName;
    }

    public String getEmail()
    {
        return this.email;
    }

    public void setLoggedIn(boolean loggedIn)
    {
        this.loggedIn = loggedIn;
    }
}
