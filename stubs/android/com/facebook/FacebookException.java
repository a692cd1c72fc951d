package com.facebook;

/**
 * Stand-in for the Facebook SDK's FacebookException (outside SDK, not the real one). The
 * stand-in never raises it; it is only the type of FacebookCallback.onError.
 */
public class FacebookException extends RuntimeException {

    /**
     * Only a message constructor exists here. The real FacebookException also takes a cause or
     * format arguments.
     */
    public FacebookException(String message) {
        super(message);
    }
}
