/*
 * Stand-in for Google Sign-In, which is not served here: a plain local sign-in. The sign-in intent
 * comes back with a local account, and the tokens handed out are ones the Drive stand-in accepts.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

/** Makes the sign-in intent: it names the local account and the scopes asked for. */
public class GoogleSignInClient {

    static final String ACTION = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    static final String EXTRA_ACCOUNT = "account";
    static final String EXTRA_SCOPES = "scopes";

    private final GoogleSignInOptions options;

    GoogleSignInClient(GoogleSignInOptions options) {
        this.options = options;
    }

    public Intent getSignInIntent() {
        // The local account: the user of this machine.
        String account = System.getProperty("user.name", "user") + "@localhost";
        Intent intent = new Intent(ACTION);
        intent.putExtra(EXTRA_ACCOUNT, account);
        intent.putStringArrayListExtra(EXTRA_SCOPES, options.scopeUris());
        return intent;
    }
}
