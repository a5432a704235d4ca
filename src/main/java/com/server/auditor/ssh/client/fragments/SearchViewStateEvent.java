/*
 * Carries one flag, collapsed, which receivers read to tell an open search from a closed one.
 */
package com.server.auditor.ssh.client.fragments;

/**
 * Posted when a list's search opens (false) or closes (true).
 */
public class SearchViewStateEvent {

    public final boolean collapsed;

    public SearchViewStateEvent(boolean collapsed) {
        this.collapsed = collapsed;
    }
}
