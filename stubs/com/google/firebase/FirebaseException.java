/*
 * Stand-in for Firebase phone sign-in, which is not served here: a plain sign-in service.
 * verifyPhoneNumber makes a fresh code, writes it to the log in place of the SMS and hands it on
 * through onCodeSent; signInWithCredential succeeds only with the code last sent for that
 * verification id, else fails with FirebaseAuthInvalidCredentialsException.
 */
package com.google.firebase;

public class FirebaseException extends Exception {

    public FirebaseException(String message) {
        super(message);
    }
}
