/*
 * Changes the username of a locally stored multi-key and passes the changed model to the API
 * adapter. The result is a boxed Boolean that tells whether the record was found. The method runs
 * to completion without suspending, even though it takes a continuation.
 */
package com.server.auditor.ssh.client.repository;

import com.server.auditor.ssh.client.database.adapters.MultiKeyDBAdapter;
import com.server.auditor.ssh.client.database.models.MultiKeyDBModel;
import com.server.auditor.ssh.client.synchronization.api.adapters.MultiKeyApiAdapter;

public final class MultiKeyUsernameUpdater {
    private final MultiKeyApiAdapter apiAdapter;
    private final MultiKeyDBAdapter dbAdapter;

    public MultiKeyUsernameUpdater(MultiKeyDBAdapter multiKeyDBAdapter, MultiKeyApiAdapter multiKeyApiAdapter) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(multiKeyDBAdapter, "multiKeyDBAdapter");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(multiKeyApiAdapter, "multiKeyApiAdapter");
        this.dbAdapter = multiKeyDBAdapter;
        this.apiAdapter = multiKeyApiAdapter;
    }

    public final Object updateUsername(long localId, String username, kotlin.coroutines.Continuation<? super Boolean> continuation) {
        boolean updated;
        // Null when no record has this local id. In that case nothing is changed or sent, and the
        // result is false.
        MultiKeyDBModel multiKey = this.dbAdapter.getItemByLocalId(localId);
        if (multiKey != null) {
            multiKey.setUsername(username);
            this.apiAdapter.putItem(multiKey);
            updated = true;
        } else {
            updated = false;
        }
        // The boxed value is returned directly as the coroutine result.
        return kotlin.coroutines.jvm.internal.Boxing.boxBoolean(updated);
    }
}
