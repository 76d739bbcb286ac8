/*
 * Stand-in for Firebase phone sign-in, which is not served here: a plain sign-in service.
 * verifyPhoneNumber makes a fresh code, writes it to the log in place of the SMS and hands it on
 * through onCodeSent; signInWithCredential succeeds only with the code last sent for that
 * verification id, else fails with FirebaseAuthInvalidCredentialsException.
 */
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public class FirebaseAuth {
    private static FirebaseAuth instance;
    // verification id -> the code sent for it
    final Map<String, String> sentCodes = new HashMap<>();

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    public Task<Void> signInWithCredential(PhoneAuthCredential credential) {
        String code = sentCodes.get(credential.verificationId);
        if (code != null && code.equals(credential.getSmsCode())) {
            return Tasks.forResult(null);
        }
        return Tasks.forException(new FirebaseAuthInvalidCredentialsException("The verification code is invalid"));
    }
}
