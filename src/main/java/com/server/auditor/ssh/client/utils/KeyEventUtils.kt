/*
 * Tells key shortcuts apart: Ctrl+C counts, while Ctrl pressed alone does not, since it is a
 * modifier key.
 */
package com.server.auditor.ssh.client.utils

import android.view.KeyEvent

object KeyEventUtils {

    /** A key pressed with Ctrl held (Ctrl itself is not a shortcut). */
    @JvmStatic
    fun isShortcutEvent(event: KeyEvent): Boolean =
        event.isCtrlPressed && !KeyEvent.isModifierKey(event.keyCode)
}
