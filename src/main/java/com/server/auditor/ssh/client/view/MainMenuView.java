/*
 * A Moxy view for the main menu: opening the store page, the website and logout run once, and
 * initView is kept for replay.
 */
package com.server.auditor.ssh.client.view;

import moxy.MvpView;
import moxy.viewstate.strategy.alias.AddToEndSingle;
import moxy.viewstate.strategy.alias.OneExecution;

public interface MainMenuView extends MvpView {
    @OneExecution
    void openGooglePlayForUpdating();

    @OneExecution
    void openTermiusAndroidWebSite();

    @AddToEndSingle
    void initView();

    @OneExecution
    void onClickLogout();
}
