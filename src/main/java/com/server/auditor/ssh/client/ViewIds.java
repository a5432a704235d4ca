package com.server.auditor.ssh.client;

/**
 * Ids of the views the shared list rows look up.
 */
public final class ViewIds {
    public static final int header_text = R.id.header_text;
    public static final int swivel_check = R.id.swivel_check;

    private ViewIds() {
    }
}
