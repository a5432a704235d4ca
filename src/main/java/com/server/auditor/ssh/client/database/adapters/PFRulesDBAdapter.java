/*
 * Adapter for the pf_rule table. Inserting a rule that repeats a stored rule's UNIQUE columns
 * fails and returns -1.
 */
package com.server.auditor.ssh.client.database.adapters;

import android.database.Cursor;

import com.server.auditor.ssh.client.database.DbOpenHelper;
import com.server.auditor.ssh.client.database.models.RuleDBModel;

public class PFRulesDBAdapter extends DbAdapterAbstract<RuleDBModel> {

    public PFRulesDBAdapter(DbOpenHelper dbHelper) {
        super(dbHelper, DbOpenHelper.PF_RULE);
    }

    @Override
    protected RuleDBModel fromCursor(Cursor cursor) {
        return new RuleDBModel(cursor);
    }
}
