/*
 * The setters are instance methods but write the shared statics, so running them on any new Person
 * replaces the current user's values. The static getters need no instance, and nothing here clears
 * the values.
 */
package com.elvato.teplo.Model;

/**
 * The signed-in user. The values are static, so what a sign-in sets on any instance is read by
 * later requests through the static getters. For e-mail users facebookId holds the server's user
 * id.
 */
public class Person {

    private static String facebookId;
    private static String userName;
    private static String email;

    public static String getFacebookId() {
        return facebookId;
    }

    public void setFacebookId(String facebookId) {
        Person.facebookId = facebookId;
    }

    public static String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        Person.userName = userName;
    }

    public static String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        Person.email = email;
    }
}
