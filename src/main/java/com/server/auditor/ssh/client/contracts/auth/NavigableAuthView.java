/*
 * Auth screen commands: initView and showStartupMessage are replayed to reattached views, while
 * navigateUp runs once.
 */
package com.server.auditor.ssh.client.contracts.auth;

import moxy.viewstate.strategy.alias.AddToEndSingle;
import moxy.viewstate.strategy.alias.OneExecution;

public interface NavigableAuthView {
    @AddToEndSingle
    void initView();

    @AddToEndSingle
    void showStartupMessage();

    @OneExecution
    void navigateUp();
}
