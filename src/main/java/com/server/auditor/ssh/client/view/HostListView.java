/*
 * A Moxy view for a host list. Showing hosts, hiding progress, opening chaining host details,
 * going back and deleting hosts run once. Setup, the dialog, the title and the message use
 * AddToEndSingle, so the newest of each is replayed to a view that attaches later.
 */
package com.server.auditor.ssh.client.view;

import android.text.SpannableStringBuilder;

import com.server.auditor.ssh.client.models.ChainingHost;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.ui.dialogs.ChainingDialog;

import java.util.ArrayList;

import moxy.MvpView;
import moxy.viewstate.strategy.alias.AddToEndSingle;
import moxy.viewstate.strategy.alias.OneExecution;

public interface HostListView extends MvpView {

    @AddToEndSingle
    void initView();

    @OneExecution
    void showHosts(ArrayList<Host> hosts);

    @OneExecution
    void hideProgress();

    /**
     * Only the newest dialog stays in the view state, so a recreated view shows it again.
     */
    @AddToEndSingle
    void showDialog(ChainingDialog dialog);

    @AddToEndSingle
    void showTitle(SpannableStringBuilder title);

    @OneExecution
    void showChainingHostDetails(ChainingHost host);

    @OneExecution
    void navigateBack();

    /**
     * Hosts are given by their numeric ids, not as Host objects.
     */
    @OneExecution
    void deleteHosts(long[] hostIds);

    @AddToEndSingle
    void showMessage(String message);
}
