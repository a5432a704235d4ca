/*
 * Lists the commands a presenter sends to the re-login screen through Moxy. AddToEndSingle methods
 * set what the screen shows and are replayed to a view that attaches later, keeping the last call
 * of each. OneExecution methods are actions and messages that run once and are not replayed.
 */
package com.server.auditor.ssh.client.view;

import moxy.MvpView;
import moxy.viewstate.strategy.alias.AddToEndSingle;
import moxy.viewstate.strategy.alias.OneExecution;

/**
 * The re-login screen: the signed-in user confirms the account password again, or logs out.
 */
public interface AuthView extends MvpView {
    @AddToEndSingle
    void initView();

    @AddToEndSingle
    void prepareViewForSSO();

    @AddToEndSingle
    void showContinueWithEmailUI(boolean visible);

    @OneExecution
    void updateEmailField(String email);

    @OneExecution
    void showLogoutConfirmation();

    @OneExecution
    void showEnterpriseUserNotMigrated();

    @OneExecution
    void showUserScheduledToDeleteDialog(String email);

    @OneExecution
    void showResetPasswordPopupDialog(String email);

    /**
     * Passes the email, with the password already encoded as hex, on to the two-factor step.
     */
    @OneExecution
    void showRequireTwoFactorVerificationScreen(String email, String encodedPasswordHex);

    @OneExecution
    void navigateUp();

    @OneExecution
    void showNetworkError();

    @OneExecution
    void showUnexpectedError();

    /**
     * sourceType and isSsoTeam go on to the SSO sign-in screen unchanged.
     */
    @OneExecution
    void showSsoDomainSignInScreen(String ssoDomainToken, int sourceType, boolean isSsoTeam);

    @OneExecution
    void showProgressDialog();

    @OneExecution
    void hideProgressDialog();

    @OneExecution
    void finishFlow();

    @OneExecution
    void showErrorSnackBar(String message);

    @OneExecution
    void showThrottlingError(int waitSeconds);

    @OneExecution
    void makeLogout();

    @OneExecution
    void showEnterpriseUserNotExist();

    @OneExecution
    void showInvalidPasswordError(String errorMessage);

    @OneExecution
    void showInvalidPassphraseError(String errorMessage);

    @OneExecution
    void showDataLostWarning(String message);

    @OneExecution
    void finishFlowWithSuccess();

    @OneExecution
    void showPasswordResetInstructionMessage();

    @OneExecution
    void showPasswordFieldError(String message);

    @OneExecution
    void showEnterpriseSsoWebView(String url);

    /**
     * Takes an Integer, unlike showThrottlingError's int, so the value can be null.
     */
    @OneExecution
    void showLoginIsBlocked(Integer blockedSeconds);
}
