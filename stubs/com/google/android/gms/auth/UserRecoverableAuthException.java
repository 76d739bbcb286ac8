/*
 * Stand-in for Google Sign-In, which is not served here: a plain local sign-in. The sign-in intent
 * comes back with a local account, and the tokens handed out are ones the Drive stand-in accepts.
 */
package com.google.android.gms.auth;

import android.content.Intent;

/** A token failure the user can mend through the intent (GoogleAccountCredential catches it). */
public class UserRecoverableAuthException extends GoogleAuthException {

    private final Intent intent;

    public UserRecoverableAuthException(String message, Intent intent) {
        super(message);
        this.intent = intent;
    }

    public Intent getIntent() {
        return intent == null ? null : new Intent(intent);
    }
}
