/*
 * Callback that receives the key info of a selected SSH key.
 */
package com.server.auditor.ssh.client.fragments.sshkeydelete;

import com.server.auditor.ssh.client.keymanager.SshKeyInfo;

public interface SshKeyCallback {
    void onKeySelected(SshKeyInfo sshKeyInfo);
}
