/*
 * A fieldless event: receivers react to its type alone, since it carries no data.
 */
package com.server.auditor.ssh.client.synchronization;

public class SubscriptionNotRestoredEvent {
}
