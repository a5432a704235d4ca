package com.server.auditor.ssh.client.models.properties;

import com.server.auditor.ssh.client.models.Authentication;

public class SshProperties {

    private final boolean useMosh;
    private final Authentication identity;

    public SshProperties(boolean useMosh, Authentication identity) {
        this.useMosh = useMosh;
        this.identity = identity;
    }

    public boolean isUseMosh() {
        return useMosh;
    }

    public Authentication getIdentity() {
        return identity;
    }
}
