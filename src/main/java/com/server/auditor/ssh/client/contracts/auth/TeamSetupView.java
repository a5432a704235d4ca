package com.server.auditor.ssh.client.contracts.auth;

import com.server.auditor.ssh.client.synchronization.api.models.user.AuthResponseModel;

import moxy.viewstate.strategy.alias.OneExecution;

/**
 * All six commands run once, and none of those declared here is replayed to a recreated view.
 */
public interface TeamSetupView extends BaseAuthView {

    @OneExecution
    void finishTeamSetup(AuthResponseModel authResponseModel);

    @OneExecution
    void showDeleteDataDialog();

    @OneExecution
    void showProgressDialog();

    @OneExecution
    void hideProgressDialog();

    @OneExecution
    void finishFlow();

    @OneExecution
    void onPresenterReady();

}
