/*
 * Base Moxy view of the auth screens. The annotations choose how each call is queued and replayed.
 */
package com.server.auditor.ssh.client.contracts.auth;

import moxy.MvpView;
import moxy.viewstate.strategy.alias.AddToEndSingle;
import moxy.viewstate.strategy.alias.OneExecution;

/**
 * What every auth screen has: setting up its views (replayed to a recreated view) and leaving.
 */
public interface BaseAuthView extends MvpView {
    @AddToEndSingle
    void initView();

    @OneExecution
    void navigateUp();
}
