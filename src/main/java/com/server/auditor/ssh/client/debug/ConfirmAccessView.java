/*
 * View contract for a confirm-access screen; AddToEndSingle keeps only the latest call of each
 * command in the view state.
 */
package com.server.auditor.ssh.client.debug;

import moxy.MvpView;
import moxy.viewstate.strategy.alias.AddToEndSingle;

public interface ConfirmAccessView extends MvpView {

    @AddToEndSingle
    void setLoading(boolean show);

    @AddToEndSingle
    void setConfirmEnabled(boolean enabled);

    @AddToEndSingle
    void closeDialog();
}
