/*
 * A Moxy view for a plan flow: going to the overview, success screen (given an expiration
 * Calendar) or error screen, finishing progress, closing and the not-allowed-extension message all
 * run once, while initView is replayed.
 */
package com.server.auditor.ssh.client.view;

import java.util.Calendar;

import moxy.MvpView;
import moxy.viewstate.strategy.alias.AddToEndSingle;
import moxy.viewstate.strategy.alias.OneExecution;

public interface PlanView extends MvpView {
    @OneExecution
    void navigateToPlanOverviewScreen();

    @OneExecution
    void navigateToSuccessScreen(Calendar expirationDate);

    @OneExecution
    void navigateToErrorScreen();

    @AddToEndSingle
    void initView();

    @OneExecution
    void completeProgressView();

    @OneExecution
    void closeFlow();

    @OneExecution
    void showExtensionNotAllowedMessage();
}
