package com.server.auditor.ssh.client.models;

/**
 * A host of a chain, as a HostListView shows it; no screen of this build implements that view.
 */
public class ChainingHost {
}
