package com.server.auditor.ssh.client.contracts.auth;

import android.content.Intent;

import com.server.auditor.ssh.client.synchronization.api.models.user.AuthResponseModel;

import moxy.viewstate.strategy.alias.AddToEndSingle;
import moxy.viewstate.strategy.alias.OneExecution;

/**
 * OneExecution commands reach a view once and are then dropped. AddToEndSingle commands stay
 * queued and are replayed whenever a view reattaches.
 */
public interface AuthFlowView extends BaseAuthView {
    // General
    @OneExecution
    void startIntent(Intent intent);

    /**
     * This is replayed on every reattach until it is called again, so handling it must tolerate
     * repeated calls.
     */
    @AddToEndSingle
    void showInitialState();

    @OneExecution
    void navigateToSignUpScreen(String email, String password, int socialNetworkType, int loginType);

    @OneExecution
    void finishLoginFlow(AuthResponseModel responseModel);

    /**
     * Only the latest step is kept for replay. A reattached view sees the current step, not the
     * earlier steps.
     */
    @AddToEndSingle
    void addAuthStep(AuthStep authStep);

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
    void setSubmitEnabled(boolean enabled);

    @OneExecution
    void showWarning(String message);

    // Errors
    @OneExecution
    void showBlockedDialog(Integer blockedTime);

    @OneExecution
    void showCredentialsError(String email, String password);

    @OneExecution
    void showServerError(String error);

    @OneExecution
    void showNetworkError();

    @OneExecution
    void showUnexpectedError();

    @OneExecution
    void showSessionExpired(String host, int port, boolean scheduleRetry);

    @OneExecution
    void showTokenError(String message);

    @OneExecution
    void showErrorCode(int errorCode);

    @OneExecution
    void showDeviceNameError(String error);

    @OneExecution
    void showRetryPrompt(String host, int port, boolean scheduleRetry);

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
    void showEmptyState();

    @OneExecution
    void showLoginSuccess();

    // Other
    @OneExecution
    void hideKeyboard();

    @OneExecution
    void showSuccess();

    @OneExecution
    void showTwoFactorPrompt();
}
