/*
 * A Moxy view for a progress screen: initView is kept for replay, while showing progress and
 * showing the error run once.
 */
package com.server.auditor.ssh.client.view;

import moxy.MvpView;
import moxy.viewstate.strategy.alias.AddToEndSingle;
import moxy.viewstate.strategy.alias.OneExecution;

public interface ProgressView extends MvpView {
    @AddToEndSingle
    void initView();

    @OneExecution
    void showProgress();

    @OneExecution
    void showError();
}
