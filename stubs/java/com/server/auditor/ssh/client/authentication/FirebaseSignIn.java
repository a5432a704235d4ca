// Stands in for Firebase Authentication and its Sign in with Apple web flow, which can't be had
// here: there is no Firebase project to exchange a Google account for, and no Apple page to open,
// so every sign-in ends in the callback's failure path. Only a test's own call (approveSignIn) lets
// the next sign-in end as that user, with a new token.
package com.server.auditor.ssh.client.authentication;

import android.app.Activity;

import java.util.UUID;

public class FirebaseSignIn {

    private static String approvedEmail;

    /** Lets the next sign-in succeed as the user with this email. */
    public static void approveSignIn(String email) {
        approvedEmail = email;
    }

    private static String takeApproval() {
        String approved = approvedEmail;
        approvedEmail = null;
        return approved;
    }

    void signOut() {
    }

    void signInWithGoogle(String googleIdToken, String email,
                          AuthenticationManager.AuthenticationCallback callback) {
        String approved = takeApproval();
        if (approved != null) {
            callback.onGoogleAuthSuccess(UUID.randomUUID().toString(), approved);
        } else {
            callback.onGoogleAuthFailed("Firebase sign-in is not available.");
        }
    }

    void signInWithApple(Activity activity, AuthenticationManager.AuthenticationCallback callback) {
        String approved = takeApproval();
        if (approved != null) {
            callback.onAppleAuthSuccess(UUID.randomUUID().toString(), approved);
        } else {
            callback.onAppleAuthFailed("Sign in with Apple is not available.");
        }
    }
}
