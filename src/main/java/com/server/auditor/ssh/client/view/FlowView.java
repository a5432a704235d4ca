/*
 * A Moxy view for a flow screen: closing and the error message run once, while initView is kept
 * and replayed.
 */
package com.server.auditor.ssh.client.view;

import moxy.MvpView;
import moxy.viewstate.strategy.alias.AddToEndSingle;
import moxy.viewstate.strategy.alias.OneExecution;

public interface FlowView extends MvpView {
    @OneExecution
    void closeFlow();

    @OneExecution
    void showErrorMessage();

    @AddToEndSingle
    void initView();
}
