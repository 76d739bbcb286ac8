/*
 * Stand-in for Google Sign-In, which is not served here: a plain local sign-in. The sign-in intent
 * comes back with a local account, and the tokens handed out are ones the Drive stand-in accepts.
 */
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;

public class GoogleSignInAccount {

    private static final String ACCOUNT_TYPE = "com.google";

    private final String name;
    GoogleSignInAccount(String name) {
        this.name = name;
    }

    public Account getAccount() {
        return new Account(name, ACCOUNT_TYPE);
    }
}
