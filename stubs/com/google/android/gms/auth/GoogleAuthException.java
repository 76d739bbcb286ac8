/*
 * Stand-in for Google Sign-In, which is not served here: a plain local sign-in. The sign-in intent
 * comes back with a local account, and the tokens handed out are ones the Drive stand-in accepts.
 */
package com.google.android.gms.auth;

/** A token could not be had (google-api-client-android's GoogleAccountCredential catches it). */
public class GoogleAuthException extends Exception {

    public GoogleAuthException(String message) {
        super(message);
    }
}
