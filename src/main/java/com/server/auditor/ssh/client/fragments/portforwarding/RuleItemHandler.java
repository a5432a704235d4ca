/*
 * Connects the rules list to storage, tunnels and sync. getRules feeds the list, and onConnect and
 * onDelete each act on one rule and then call the Listener. That call lets the hosting screen
 * re-read getRules and show a message that names the rule. The handler keeps no state beyond the
 * three objects given to its constructor.
 */
package com.server.auditor.ssh.client.fragments.portforwarding;

import android.app.Activity;
import android.text.TextUtils;

import com.crystalnix.termius.libtermius.wrappers.SessionManager;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppServices;
import com.server.auditor.ssh.client.database.adapters.PFRulesDBAdapter;
import com.server.auditor.ssh.client.database.models.RuleDBModel;

import java.util.List;

/**
 * Gives the rules list its rules and takes its taps; the screen that hosts the list overrides
 * onRuleClick. Connect starts the rule's tunnel (a port-forwarding session with the rule's id),
 * delete removes the rule and hands it to sync; each tells the listener.
 */
public class RuleItemHandler {

    /**
     * Implemented by the hosting screen, which re-reads getRules when onRulesChanged is called.
     */
    public interface Listener {
        void onRulesChanged();

        void showMessage(String message);
    }

    private final Activity activity;
    private final Listener listener;
    private final PFRulesDBAdapter rulesDBAdapter;

    public RuleItemHandler(Activity activity, Listener listener, PFRulesDBAdapter rulesDBAdapter) {
        this.activity = activity;
        this.listener = listener;
        this.rulesDBAdapter = rulesDBAdapter;
    }

    /**
     * Rows marked deleted are left out of the list.
     */
    public List<RuleDBModel> getRules() {
        return rulesDBAdapter.getItemListWhichNotDeleted();
    }

    /**
     * A null rule (id -1) asks for a new one.
     */
    public void onRuleClick(long id, RuleDBModel rule) {
    }

    public void onConnect(RuleDBModel rule) {
        // The tunnel is keyed by the rule's local database id, which is the same id onDelete uses
        // to end it.
        SessionManager.getInstance().addPFSession((int) rule.getIdInDatabase());
        listener.onRulesChanged();
        listener.showMessage(activity.getString(R.string.pf_rule_connected, getRuleName(rule)));
    }

    /**
     * A running tunnel of the rule ends with it.
     */
    public void onDelete(RuleDBModel rule) {
        // The tunnel is ended first, while the rule's id still names it.
        SessionManager.getInstance().disconnectPFSession(rule.getIdInDatabase());
        AppServices.getInstance().getRuleApiAdapter().deleteItem(rule);
        AppServices.getInstance().getSyncServiceHelper().startFullSync();
        // The listener is told only after the delete and the sync start, so the list reloads from
        // the changed data.
        listener.onRulesChanged();
        listener.showMessage(activity.getString(R.string.pf_rule_deleted, getRuleName(rule)));
    }

    private static String getRuleName(RuleDBModel rule) {
        // Falls back to the type and local port when the label is null or empty. For example, no
        // label, type "Local" and port 8080 give "Local 8080".
        return TextUtils.isEmpty(rule.getLabel()) ? rule.getType() + " " + rule.getLocalPort() : rule.getLabel();
    }
}
