/*
 * Ties ApiAdapterAbstract to RuleDBModel rows stored through a PFRulesDBAdapter; every operation
 * is inherited unchanged from the base.
 */
package com.server.auditor.ssh.client.synchronization.api.adapters;

import com.server.auditor.ssh.client.database.adapters.PFRulesDBAdapter;
import com.server.auditor.ssh.client.database.models.RuleDBModel;

public class RuleApiAdapter extends ApiAdapterAbstract<RuleDBModel> {

    public RuleApiAdapter(PFRulesDBAdapter dbAdapter) {
        super(dbAdapter);
    }
}
