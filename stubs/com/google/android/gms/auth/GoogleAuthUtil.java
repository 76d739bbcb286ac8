/*
 * Stand-in for Google Sign-In, which is not served here: a plain local sign-in. The sign-in intent
 * comes back with a local account, and the tokens handed out are ones the Drive stand-in accepts.
 */
package com.google.android.gms.auth;

import android.content.Context;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Hands out OAuth tokens (google-api-client-android's GoogleAccountCredential calls it for every
 * request). A token is "local." followed by the account name and the scope string ("oauth2:" and
 * the scopes), base64url-encoded; the Drive stand-in reads the account and the scopes back from it.
 */
public final class GoogleAuthUtil {

    private GoogleAuthUtil() {
    }

    /**
     * Builds the token locally, with no network call or consent prompt, so
     * UserRecoverableAuthException is never thrown here, unlike in Play services.
     */
    public static String getToken(Context context, String accountName, String scope)
            throws IOException, UserRecoverableAuthException, GoogleAuthException {
        if (accountName == null)
            throw new GoogleAuthException("No account selected");
        String grant = accountName + "\n" + scope;
        return "local." + Base64.getUrlEncoder().withoutPadding().encodeToString(grant.getBytes(StandardCharsets.UTF_8));
    }

    /** Tokens hold no state here, so there is nothing to forget. */
    public static void clearToken(Context context, String token)
            throws GooglePlayServicesAvailabilityException, GoogleAuthException, IOException {
    }
}
