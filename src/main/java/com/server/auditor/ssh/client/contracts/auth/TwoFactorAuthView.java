/*
 * Commands for the two-factor code screen: finishing the login with the server's response, showing
 * blocked, passphrase, one-time-code, credential, network and generic errors, and toggling
 * progress and the confirm button. Every call here runs once and waits in the queue only while no
 * view is attached.
 */
package com.server.auditor.ssh.client.contracts.auth;

import moxy.viewstate.strategy.alias.OneExecution;

public interface TwoFactorAuthView extends BaseAuthView {

    @OneExecution
    void finishLoginRequireTwoFactorCodeFlow(Login2faAuthResponseModel loginTwoFactorAuthData);

    @OneExecution
    void showSignInIsBlockedDialog(Integer accountAccessSecondsLeft);

    @OneExecution
    void showInvalidPassphraseError(String message);

    @OneExecution
    void showOTPTokenError();

    @OneExecution
    void showInvalidCredentialsError(String error);

    @OneExecution
    void updateConfirmButtonEnabling(boolean isEnable);

    @OneExecution
    void showNetworkError();

    @OneExecution
    void showEmptyTwoFactorCodeError();

    @OneExecution
    void showProgressDialog();

    @OneExecution
    void hideProgressDialog();

    @OneExecution
    void showUnexpectedError();

    @OneExecution
    void showErrorMessage(String message);
}
