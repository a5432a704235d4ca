package com.server.auditor.ssh.client.navigation

import android.view.KeyEvent
import android.view.View

/**
 * The main screen's Ctrl shortcuts: Ctrl+1..9 open the drawer's sections, Ctrl+K quick connect,
 * Ctrl+P the user profile and Ctrl+D toggles the drawer.
 */
class KeyboardShortcutsHandler {

    interface Callbacks {
        fun onUnhandledShortcut()
        fun openQuickConnect()
        fun openUserProfile(): String
        fun openSectionAt(position: Int): String?
        fun getStringById(stringResId: Int): String
        fun findView(viewId: Int): View?
        fun toggleDrawer(): Boolean
    }

    fun handle(callbacks: Callbacks, event: KeyEvent): Boolean {
        if (event.action != KeyEvent.ACTION_DOWN) return false
        when (event.keyCode) {
            in KeyEvent.KEYCODE_1..KeyEvent.KEYCODE_9 ->
                return callbacks.openSectionAt(event.keyCode - KeyEvent.KEYCODE_1) != null
            KeyEvent.KEYCODE_K -> callbacks.openQuickConnect()
            KeyEvent.KEYCODE_P -> callbacks.openUserProfile()
            KeyEvent.KEYCODE_D -> callbacks.toggleDrawer()
            else -> {
                callbacks.onUnhandledShortcut()
                return false
            }
        }
        return true
    }
}
