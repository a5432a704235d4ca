/*
 * Both checks always return false, so neither the SFTP nor the snippets section is unlocked here.
 */
package com.server.auditor.ssh.client.utils;

/**
 * The build's layout variant: which sections it unlocks without a subscription. This build
 * unlocks none.
 */
public class LayoutVariant {

    public boolean isSftpEnabled() {
        return false;
    }

    public boolean isSnippetsEnabled() {
        return false;
    }
}
