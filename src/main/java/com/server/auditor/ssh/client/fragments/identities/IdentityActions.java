/*
 * KeychainFragment implements this callback and reports each deleted ssh key's storage and key
 * type to analytics.
 */
package com.server.auditor.ssh.client.fragments.identities;

import com.server.auditor.ssh.client.utils.analytics.AvoAnalyticsEvents;

/**
 * Actions the identity and key screens report back.
 */
public interface IdentityActions {
    void onSshKeyDeleted(AvoAnalyticsEvents.StorageType storageType, AvoAnalyticsEvents.KeyType keyType);
}
