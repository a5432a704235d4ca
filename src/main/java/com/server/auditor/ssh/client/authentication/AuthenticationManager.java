/*
 * Starts Google or Apple sign-in and hands the result to FirebaseSignIn, which reports to the
 * AuthenticationCallback. For Google, the caller shows the account picker and passes its result
 * Intent to signInWithGoogle. The picked account's id token and email then go to FirebaseSignIn.
 * Apple sign-in goes straight to FirebaseSignIn with the activity.
 */
package com.server.auditor.ssh.client.authentication;

import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.api.ApiException;

/**
 * Signs the user in with Google or Apple and exchanges that for a token of the app's sign-in
 * service (Firebase); the outcome goes to the callback.
 */
public class AuthenticationManager {

    public interface AuthenticationCallback {
        void onGoogleAuthSuccess(String token, String email);

        void onAppleAuthSuccess(String token, String email);

        void onGoogleAuthFailed(String error);

        void onAppleAuthFailed(String error);

        void onFirebaseAuthWarning(String message);

        void onFirebaseAuthCanceled();
    }

    private final FragmentActivity activity;
    private final AuthenticationCallback callback;
    private final GoogleSignInClient googleSignInClient;
    /**
     * One instance per manager, so signOut acts on the same FirebaseSignIn that signed in.
     */
    private final FirebaseSignIn firebaseSignIn = new FirebaseSignIn();

    public AuthenticationManager(FragmentActivity activity, AuthenticationCallback callback) {
        this.activity = activity;
        this.callback = callback;
        // requestEmail makes the picked account carry the email that is passed on to
        // FirebaseSignIn.
        googleSignInClient = GoogleSignIn.getClient(activity,
                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().build());
    }

    public GoogleSignInClient getGoogleSignInClient() {
        return googleSignInClient;
    }

    /**
     * Signs out of FirebaseSignIn only; the Google client keeps its account.
     */
    public void signOut() {
        firebaseSignIn.signOut();
    }

    /** Reads the account picker's result; a cancelled picker ends in onFirebaseAuthCanceled. */
    public void signInWithGoogle(Intent data) {
        // The listener is bound to the activity, so the Tasks API drops it when the activity stops
        // and a late result is not delivered.
        GoogleSignIn.getSignedInAccountFromIntent(data).addOnCompleteListener(activity, task -> {
            try {
                GoogleSignInAccount account = task.getResult(ApiException.class);
                // No success callback is called here; FirebaseSignIn reports the outcome.
                firebaseSignIn.signInWithGoogle(account.getIdToken(), account.getEmail(), callback);
            } catch (ApiException e) {
                if (e.getStatusCode() == GoogleSignInStatusCodes.SIGN_IN_CANCELLED) {
                    callback.onFirebaseAuthCanceled();
                } else {
                    callback.onGoogleAuthFailed(e.getMessage());
                }
            }
        });
    }

    public void signInWithApple() {
        firebaseSignIn.signInWithApple(activity, callback);
    }
}
