/*
 * A fieldless event whose type alone is the message; it holds no response details.
 */
package com.server.auditor.ssh.client.synchronization.api.adapters;

public class UnauthorizedApiResponseEvent {
}
