package com.server.auditor.ssh.client.fragments.portforwarding;

import android.app.Activity;

import com.server.auditor.ssh.client.database.adapters.PFRulesDBAdapter;
import com.server.auditor.ssh.client.database.models.RuleDBModel;

import java.util.List;

/**
 * Gives the rules list its rules and takes its taps; the screen that hosts the list overrides
 * onRuleClick. The activity and listener serve rule actions (connect, delete) this list doesn't offer.
 */
public class RuleItemHandler {

    public interface Listener {
        void onRulesChanged();

        void showMessage(String message);
    }

    private final PFRulesDBAdapter rulesDBAdapter;

    public RuleItemHandler(Activity activity, Listener listener, PFRulesDBAdapter rulesDBAdapter) {
        this.rulesDBAdapter = rulesDBAdapter;
    }

    public List<RuleDBModel> getRules() {
        return rulesDBAdapter.getItemListWhichNotDeleted();
    }

    /**
     * A null rule (id -1) asks for a new one.
     */
    public void onRuleClick(long id, RuleDBModel rule) {
    }
}
