/*
 * Base class for code that reacts to a tap on an identity in the keychain. It gives subclasses the
 * ssh key adapters for the database and the API, plus the identity database adapter.
 */
package com.server.auditor.ssh.client.fragments.keychain;

import com.server.auditor.ssh.client.database.adapters.IdentityDBAdapter;
import com.server.auditor.ssh.client.database.adapters.SshKeyDBAdapter;
import com.server.auditor.ssh.client.models.Identity;
import com.server.auditor.ssh.client.synchronization.api.adapters.SshKeyApiAdapter;

/**
 * Handles the clicks on the identities of the keychain.
 */
public abstract class IdentityItemHandler {
    protected final SshKeyDBAdapter sshKeyDbAdapter;
    protected final SshKeyApiAdapter sshKeyApiAdapter;
    protected final IdentityDBAdapter identityDbAdapter;

    public IdentityItemHandler(SshKeyDBAdapter sshKeyDbAdapter, SshKeyApiAdapter sshKeyApiAdapter,
                               IdentityDBAdapter identityDbAdapter) {
        this.sshKeyDbAdapter = sshKeyDbAdapter;
        this.sshKeyApiAdapter = sshKeyApiAdapter;
        this.identityDbAdapter = identityDbAdapter;
    }

    /**
     * KeychainFragment passes the identity row's database id and an Identity built from its
     * username only.
     */
    public abstract void onIdentityClick(long dbId, Identity identity);
}
