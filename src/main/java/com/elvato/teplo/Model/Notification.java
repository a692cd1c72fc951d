/*
 * A plain holder with no logic: title and message start null and change only through the setters.
 */
package com.elvato.teplo.Model;

/**
 * One row of the notification list.
 */
public class Notification {

    private String title;
    private String message;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
