/*
 * Pickers call show when a selection starts and onDismiss when it ends.
 */
package com.server.auditor.ssh.client.fragments.snippets;

/**
 * A host or session picker asks its screen to show or remove the action panel (run button) below
 * it.
 */
public interface PanelListener {
    void show();

    void onDismiss();
}
