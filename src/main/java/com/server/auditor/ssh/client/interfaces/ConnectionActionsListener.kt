/*
 * Two callback contracts. One acts on a listed connection or history entry. The other is told when
 * the network goes away and when it comes back.
 */
package com.server.auditor.ssh.client.interfaces

import com.server.auditor.ssh.client.models.UsedHost
import com.server.auditor.ssh.client.models.connections.Connection

interface ConnectionActionsListener {
    fun onShowConnectionInfo(connection: Connection)
    fun onEditConnection(connection: Connection)
    fun onHistoryItemClick(usedHost: UsedHost)
}

interface NetworkStateListener {
    fun onOffline()
    fun onOnline()
}
