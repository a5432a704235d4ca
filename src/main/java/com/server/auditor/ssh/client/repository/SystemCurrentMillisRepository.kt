/*
 * Returns the wall-clock time in milliseconds since the Unix epoch.
 */
package com.server.auditor.ssh.client.repository

class SystemCurrentMillisRepository {
    fun getCurrentMillis(): Long = System.currentTimeMillis()
}
