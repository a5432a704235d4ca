package com.server.auditor.ssh.client.ui.dialogs;

/**
 * The host-chaining dialog a HostListView shows; no screen of this build implements that view.
 */
public class ChainingDialog {
}
