/*
 * A plain stand-in for the sign-in SDK's configuration error (the SDK is not served), not the SDK
 * itself: thrown when a requestor is set before a delegate.
 */
package com.adobe.adobepass.accessenabler.api;

public class AccessEnablerException extends Exception {

    public AccessEnablerException(String message) {
        super(message);
    }
}
