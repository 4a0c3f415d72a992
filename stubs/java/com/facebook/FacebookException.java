// Stand-in for the Facebook SDK (com.facebook.FacebookException): an error of an SDK call.
package com.facebook;

public class FacebookException extends RuntimeException {

    public FacebookException(String message) {
        super(message);
    }
}
