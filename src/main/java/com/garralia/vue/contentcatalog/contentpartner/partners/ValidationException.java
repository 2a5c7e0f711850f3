package com.garralia.vue.contentcatalog.contentpartner.partners;

/**
 * A partner's configuration could not be read, so the partner cannot be built.
 */
public class ValidationException extends Exception {

    public ValidationException(String message, Throwable cause) {
        super(message, cause);
    }
}
