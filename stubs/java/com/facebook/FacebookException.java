// Stand-in for the Facebook SDK 3.x: the error type its requests and dialogs report.
package com.facebook;

public class FacebookException extends RuntimeException {

    public FacebookException(String message) {
        super(message);
    }
}
