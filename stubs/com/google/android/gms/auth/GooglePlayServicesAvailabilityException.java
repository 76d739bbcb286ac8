/*
 * Stand-in for Google Sign-In, which is not served here: a plain local sign-in. The sign-in intent
 * comes back with a local account, and the tokens handed out are ones the Drive stand-in accepts.
 */
package com.google.android.gms.auth;

import android.content.Intent;

/** Play services are missing or out of date (GoogleAccountCredential catches it). */
public class GooglePlayServicesAvailabilityException extends UserRecoverableAuthException {

    private final int connectionStatusCode;

    public GooglePlayServicesAvailabilityException(int connectionStatusCode, String message, Intent intent) {
        super(message, intent);
        this.connectionStatusCode = connectionStatusCode;
    }

    public int getConnectionStatusCode() {
        return connectionStatusCode;
    }
}
