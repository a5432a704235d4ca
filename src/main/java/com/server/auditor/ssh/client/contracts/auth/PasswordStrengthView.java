/*
 * Commands a presenter sends to the account-creation screen: password strength scores, warnings
 * and suggestions, a breach check with its progress and error views, input and register-button
 * enabling, and routing to login, single sign-on or a finished result. initSSO and the two title
 * calls under Screen state use @AddToEndSingle, so a recreated screen gets them back. Every other
 * call runs once and is queued only while no view is attached.
 */
package com.server.auditor.ssh.client.contracts.auth;

import android.content.Intent;

import com.nulabinc.zxcvbn.Strength;

import moxy.viewstate.strategy.alias.AddToEndSingle;
import moxy.viewstate.strategy.alias.OneExecution;

public interface PasswordStrengthView extends BaseAuthView {
    // General
    @OneExecution
    void updateEmailField(String email);

    @OneExecution
    void showEmailFieldError(String errorMessage);

    @OneExecution
    void showExistingAccountDialog();

    @OneExecution
    void showLoginScreen(String email, int source);

    @OneExecution
    void showSingleSignOnSignInScreen(String firebaseToken, int sourceType, boolean isSsoTeam);

    @OneExecution
    void showSingleSignOnSignUpScreen(String email, String firebaseToken, int sourceType, int source);

    @OneExecution
    void startGoogleSignOnProcess(Intent signInIntent);

    @OneExecution
    void makeFirebaseAuthManagerSignedOut();

    @OneExecution
    void makeGoogleClientSignedOut();

    @OneExecution
    void showAuthBlockedDialog(Integer remainingSeconds);

    /**
     * Runs once and is not replayed, unlike updateScreenTitleCreateAccount and
     * updateScreenTitleSignUp, so a recreated screen does not get this title from the view state.
     */
    @OneExecution
    void updateScreenTitleSignUpForSync();

    // Screen state
    @AddToEndSingle
    void initSSO();

    /**
     * Each replayed title call keeps only its newest queued command, but the two are separate
     * commands, so both can stay queued and replay in the order of their latest calls.
     */
    @AddToEndSingle
    void updateScreenTitleCreateAccount();

    @AddToEndSingle
    void updateScreenTitleSignUp();

    // Password strength and breach check
    @OneExecution
    void updatePasswordViewsVisibility(boolean visible);

    @OneExecution
    void updatePasswordStrengthScoreVisibility(boolean visible);

    @OneExecution
    void updateSecondSuggestionVisibility(boolean visible);

    @OneExecution
    void updateFirstSuggestionVisibility(boolean visible);

    /**
     * Like the other boolean updates here, it is not merged: false then true sent while no view is
     * attached both replay in order, leaving the button enabled.
     */
    @OneExecution
    void updateRegisterButtonEnabling(boolean enabled);

    @OneExecution
    void updateInputFieldsEnabling(boolean enabled);

    @OneExecution
    void updateHowDoWeKnowVisibility(boolean visible);

    @OneExecution
    void updateHibpCheckingProgressVisibility(boolean visible);

    @OneExecution
    void updateHibpButtonVisibility(boolean visible);

    @OneExecution
    void updatePasswordWarningVisibility(boolean visible);

    @OneExecution
    void hidePasswordViewsBeforeAnimation();

    /**
     * Receives the zxcvbn Strength object as computed and leaves its rendering to the view.
     */
    @OneExecution
    void updatePasswordStrengthScore(Strength strength);

    @OneExecution
    void clearPasswordInputField();

    @OneExecution
    void showHibpCheckingSuggestion();

    @OneExecution
    void showHIBPCheckingError();

    @OneExecution
    void finishWithResult(int resultCode);

    @OneExecution
    void showReCaptcha();

    @OneExecution
    void openPasswordRequirementLink();

    @OneExecution
    void openHowDoWeKnowLink();

    @OneExecution
    void setPasswordWarning(String warning);

    @OneExecution
    void setSecondSuggestion(String suggestion);

    @OneExecution
    void setFirstSuggestion(String suggestion);

    @OneExecution
    void showSubtitleForQuickImportRequest();

    @OneExecution
    void showTrialAccountSuccessfullyCreatedScreen();

    @OneExecution
    void tryToAuthenticateWithGoogle();

    @OneExecution
    void tryToAuthenticateWithApple();

    // Progress
    @OneExecution
    void showProgressDialog();

    @OneExecution
    void hideProgressDialog();

    // Errors
    @OneExecution
    void showNetworkError();

    @OneExecution
    void showUnexpectedError();

    @OneExecution
    void showInvalidCredentialsError(String error);

    @OneExecution
    void showErrorSnackBar(String message);

    @OneExecution
    void showInfoSnackBar(String message);

    @OneExecution
    void showReCaptchaError();

    @OneExecution
    void showThrottlingError(int seconds);
}
