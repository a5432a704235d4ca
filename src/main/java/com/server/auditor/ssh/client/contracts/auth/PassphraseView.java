/*
 * Passphrase screen commands, adding a sign-up navigation that carries email, token and source
 * values, plus opening an explanation link.
 */
package com.server.auditor.ssh.client.contracts.auth;

import moxy.MvpView;
import moxy.viewstate.strategy.alias.OneExecution;

public interface PassphraseView extends MvpView, NavigableAuthView {
    @OneExecution
    void navigateToSignUpScreen(String email, String firebaseToken,
                                int sourceType, int source);

    @OneExecution
    void openPassphraseExplanationLink();
}
