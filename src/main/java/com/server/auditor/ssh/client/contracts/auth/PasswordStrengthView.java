package com.server.auditor.ssh.client.contracts.auth;

import android.content.Intent;

import com.nulabinc.zxcvbn.Strength;

import moxy.viewstate.strategy.alias.AddToEndSingle;
import moxy.viewstate.strategy.alias.OneExecution;

/**
 * Transient effects and errors are OneExecution. The few AddToEndSingle methods hold screen state
 * that must survive the view being recreated.
 */
public interface PasswordStrengthView extends BaseAuthView {
    // General
    @OneExecution
    void startIntent(Intent intent);

    /**
     * This stays queued after delivery, so a recreated view receives it again. Handling must
     * tolerate repeated calls.
     */
    @AddToEndSingle
    void finishPasswordSetup();

    /**
     * This runs once. A view attached afterwards will not see these details unless they are sent
     * again.
     */
    @OneExecution
    void showAuthDetails(String email, String password, int error, int errorCode);

    @OneExecution
    void navigateBack();

    @OneExecution
    void finishFlow();

    // Progress
    @OneExecution
    void showProgressDialog();

    @OneExecution
    void hideProgressDialog();

    @OneExecution
    void hideLoadingState();

    @OneExecution
    void setProgressVisible(boolean visible);

    // Password attempts
    @OneExecution
    void showRetryCount(Integer attemptsLeft);

    @OneExecution
    void showPasswordAttemptError(String message, int errorCode);

    // Checkbox state
    @OneExecution
    void setCheckboxChecked(boolean checked);

    // Errors
    @OneExecution
    void showNetworkError();

    @OneExecution
    void showUnexpectedError();

    @OneExecution
    void showKeyError(String key);

    @OneExecution
    void showErrorCode(int errorCode);

    @OneExecution
    void showPasswordChangeResult(String host, int port, boolean scheduleRetry);

    @OneExecution
    void showInvalidCredentialsError(String error);

    @OneExecution
    void showEmptyFieldsError();

    @OneExecution
    void showEmailError(String email);

    @OneExecution
    void showNameError(String name);

    @OneExecution
    void showHostError(String error);

    @OneExecution
    void showPasswordRequiredError(String error);

    // Button states
    @OneExecution
    void setNextEnabled(boolean enabled);

    @OneExecution
    void setSubmitButtonState(boolean enabled);

    @OneExecution
    void setSaveEnabled(boolean enabled);

    @OneExecution
    void setConfirmEnabled(boolean enabled);

    @OneExecution
    void setRememberEnabled(boolean enabled);

    @OneExecution
    void setInfoVisible(boolean visible);

    @OneExecution
    void setPasswordVisible(boolean visible);

    /**
     * This is OneExecution, so a recreated view loses this flag until the presenter sends it
     * again.
     */
    @OneExecution
    void setPasswordIsStrong(boolean isStrong);

    /**
     * Only the most recent call is kept. A new call moves it to the end of the queue, so on replay
     * it runs after the other kept commands called earlier.
     */
    @AddToEndSingle
    void showInitialState();

    // Password strength
    @OneExecution
    void showPasswordStrength(Strength result);

    @OneExecution
    void showStrengthScore(int score);

    @OneExecution
    void showNewPasswordError(String error);

    // Dialogs
    @OneExecution
    void showExitConfirmation();

    @OneExecution
    void showPasswordSavedInfo();

    @OneExecution
    void showConfirmDialog();

    // Other
    @OneExecution
    void hideSoftKeyboard();

    @OneExecution
    void showPasswordHelp();

    @OneExecution
    void showPasswordTips();

    @OneExecution
    void showStrengthHint();

    @OneExecution
    void showTitleError(String title);

    /**
     * This is also kept for replay. If this and showInitialState are both queued, the one called
     * last is applied last.
     */
    @AddToEndSingle
    void showSetupComplete();

    @OneExecution
    void showNoNetworkInfo();

    @OneExecution
    void showMasterPasswordInfo();

    @OneExecution
    void showStrengthWarning();

    @OneExecution
    void showSuccessMessage();

    @OneExecution
    void showLockedMessage();
}
