/*
 * Ties ApiAdapterAbstract to MultiKeyDBModel rows through a MultiKeyDBAdapter; post, put and
 * delete are inherited as they are.
 */
package com.server.auditor.ssh.client.synchronization.api.adapters;

import com.server.auditor.ssh.client.database.adapters.MultiKeyDBAdapter;
import com.server.auditor.ssh.client.database.models.MultiKeyDBModel;

public class MultiKeyApiAdapter extends ApiAdapterAbstract<MultiKeyDBModel> {

    public MultiKeyApiAdapter(MultiKeyDBAdapter dbAdapter) {
        super(dbAdapter);
    }
}
