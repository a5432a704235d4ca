/*
 * A holder for one static clear method that does nothing. The private constructor keeps any
 * instance from being made.
 */
package com.server.auditor.ssh.client.keymanager.cache;

/**
 * Drops the keys kept decoded between connections. The app keeps no decoded key (the SSH engine
 * stand-in opens no connection), so there is nothing to drop.
 */
public final class KeyCacheCleaner {

    private KeyCacheCleaner() {
    }

    public static void clear() {
    }
}
