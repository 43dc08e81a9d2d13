package com.lormebex.sdk.passport.fb;

/**
 * Raised when a Facebook token can't be read.
 */
public class FacebookException extends RuntimeException {

    public FacebookException() {
    }

    public FacebookException(String message) {
        super(message);
    }
}
