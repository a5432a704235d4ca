/*
 * Declares the commands a presenter sends to the main sign-in screen: starting Google, Apple and
 * single sign-on attempts, moving to sign-up, team setup, two-factor or enterprise web screens,
 * and reporting progress and errors. The Moxy annotation on each method picks how the view state
 * queues the call. @OneExecution calls run once on an attached view, or wait until one attaches.
 * @AddToEndSingle calls stay queued and are replayed to each view that attaches later.
 */
package com.server.auditor.ssh.client.contracts.auth;

import android.content.Intent;

import com.server.auditor.ssh.client.synchronization.api.models.user.AuthResponseModel;

import moxy.viewstate.strategy.alias.AddToEndSingle;
import moxy.viewstate.strategy.alias.OneExecution;

public interface AuthFlowView extends BaseAuthView {
    // General
    @OneExecution
    void startGoogleSignOnProcess(Intent intent);

    /**
     * Kept in the view state, so a screen rebuilt after a configuration change is prepared for
     * single sign-on again without the presenter repeating the call.
     */
    @AddToEndSingle
    void prepareViewForSSO();

    @OneExecution
    void showSingleSignOnSignUpScreen(String email, String firebaseToken, int sourceType, int source);

    @OneExecution
    void showTeamSetupScreen(AuthResponseModel responseModel);

    @OneExecution
    void showRegistrationScreen(String email, int source);

    /**
     * Only the newest step is kept for replay: a later call replaces the queued one, so a
     * reattached view shows the latest state.
     */
    @AddToEndSingle
    void showLoginState(AuthStep authStep);

    @OneExecution
    void showSingleSignOnSignInScreen(String firebaseToken, int sourceType, boolean isSsoTeam);

    @OneExecution
    void showSsoDomainSignInScreen(String ssoDomainToken, int sourceType, boolean isSsoTeam);

    @OneExecution
    void showRequireTwoFactorVerificationScreen(String email, String encodedPasswordHex);

    @OneExecution
    void showEnterpriseSsoWebView(String url);

    @OneExecution
    void finishFlowWithSuccess();

    @OneExecution
    void tryToAuthenticateWithGoogle();

    @OneExecution
    void tryToAuthenticateWithApple();

    @OneExecution
    void makeFirebaseAuthManagerSignedOut();

    @OneExecution
    void makeGoogleClientSignedOut();

    @OneExecution
    void showResetPasswordPopupDialog(String email);

    @OneExecution
    void showPasswordResetInstructionMessage();

    @OneExecution
    void updateEmailField(String email);

    // Progress
    @OneExecution
    void showProgressDialog();

    @OneExecution
    void hideProgressDialog();

    @OneExecution
    void updateInputFieldsEnabling(boolean enabled);

    @OneExecution
    void showInfoSnackBar(String message);

    // Errors
    @OneExecution
    void showLoginIsBlocked(Integer blockedTime);

    @OneExecution
    void showThrottlingError(int seconds);

    @OneExecution
    void showErrorSnackBar(String error);

    @OneExecution
    void showNetworkError();

    @OneExecution
    void showUnexpectedError();

    @OneExecution
    void showKeyGenerationError(String message);

    @OneExecution
    void showEnterpriseUserNotMigrated();

    @OneExecution
    void showEnterpriseUserNotExist();

    @OneExecution
    void showInvalidCredentialsError(String error);

    @OneExecution
    void showEmailFieldError(String message);
}
