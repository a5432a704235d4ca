// The terminal renderer's handler factories, installed in its HandlerRegistry at start. The renderer
// is not part of this build (see terminal.vt.core.handlers.HandlerRegistry in stubs/): they are
// plain stand-ins that make nothing.
package com.server.auditor.ssh.client.ssh.terminal.handlers

object TerminalPipelineFactory {
    @JvmStatic
    fun getInstance() = this
}

object IntSequenceFactory {
    @JvmStatic
    fun getInstance() = this
}

object DataSequenceFactory {
    @JvmStatic
    fun getInstance() = this
}

object StringSequenceFactory {
    @JvmStatic
    fun getInstance() = this
}
