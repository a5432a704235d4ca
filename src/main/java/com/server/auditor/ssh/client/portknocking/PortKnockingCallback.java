/*
 * Reports a port knocking run on one host to a listener. The Adapter gives empty implementations
 * so a listener overrides only the events it needs.
 */
package com.server.auditor.ssh.client.portknocking;

import kotlinx.coroutines.Job;

/**
 * Reports a port knocking run on one host: the job that runs it (cancel stops it), each knocked
 * port, then success or the error that ended it.
 */
public interface PortKnockingCallback {
    void onJobCreated(Job job);

    void onProgress(PortKnockingState state, int knocked, int max);

    void onSuccess();

    void onError(Throwable error);

    /**
     * Every method is empty, so an unhandled event is silently ignored.
     */
    class Adapter implements PortKnockingCallback {
        @Override
        public void onJobCreated(Job job) {
        }

        @Override
        public void onProgress(PortKnockingState state, int knocked, int max) {
        }

        @Override
        public void onSuccess() {
        }

        @Override
        public void onError(Throwable error) {
        }
    }
}
