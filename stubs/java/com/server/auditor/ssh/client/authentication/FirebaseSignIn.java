// Stands in for Firebase Authentication and its Sign in with Apple web flow, which can't be had
// here: there is no Firebase project to exchange a Google account for, and no Apple page to open,
// so every sign-in ends in the callback's failure path.
package com.server.auditor.ssh.client.authentication;

import android.app.Activity;

class FirebaseSignIn {

    void signOut() {
    }

    void signInWithGoogle(String googleIdToken, String email,
                          AuthenticationManager.AuthenticationCallback callback) {
        callback.onGoogleAuthFailed("Firebase sign-in is not available.");
    }

    void signInWithApple(Activity activity, AuthenticationManager.AuthenticationCallback callback) {
        callback.onAppleAuthFailed("Sign in with Apple is not available.");
    }
}
