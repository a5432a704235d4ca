/*
 * Declares what the debug panel's presenter can tell its screen to do. DebugPanelViewState
 * implements the same interface and routes each call through it.
 */
package com.server.auditor.ssh.client.debug;

import moxy.MvpView;
import moxy.viewstate.strategy.alias.AddToEndSingle;

/**
 * The debug panel: its listeners and the two checkboxes. Each command keeps only its latest call,
 * which is replayed to a recreated view.
 */
public interface DebugPanelView extends MvpView {

    @AddToEndSingle
    void initViews();

    @AddToEndSingle
    void updateWasSharedFlagCheckbox(boolean enabled);

    @AddToEndSingle
    void updateWasLoggedEnterpriseSSO(boolean enabled);
}
