/*
 * Maps key presses to main screen actions through the Callbacks the host supplies, and posts the
 * name of what opened as a HotkeysToastEvent on the event bus. Only key-down events count, and
 * handle returns true when it consumed the key.
 */
package com.server.auditor.ssh.client.navigation

import android.view.KeyEvent
import android.view.View
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.utils.EventBusProvider

/**
 * The main screen's Ctrl shortcuts: Ctrl+1..9 open the drawer's sections, Ctrl+K quick connect,
 * Ctrl+P the user profile and Ctrl+D toggles the drawer. What opens is named in a hotkey toast.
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
        // The digit key codes are contiguous, so KEYCODE_3 gives position 2. A null title means
        // there is no section at that position, and the key is left unhandled.
        when (event.keyCode) {
            in KeyEvent.KEYCODE_1..KeyEvent.KEYCODE_9 ->
                showToast(callbacks.openSectionAt(event.keyCode - KeyEvent.KEYCODE_1) ?: return false)
            KeyEvent.KEYCODE_K -> {
                callbacks.openQuickConnect()
                showToast(callbacks.getStringById(R.string.quick_connect_title))
            }
            KeyEvent.KEYCODE_P -> showToast(callbacks.openUserProfile())
            // Toggling the drawer posts no toast.
            KeyEvent.KEYCODE_D -> callbacks.toggleDrawer()
            else -> {
                callbacks.onUnhandledShortcut()
                return false
            }
        }
        return true
    }

    private fun showToast(title: String) {
        // An empty title posts nothing, yet the key still counts as handled.
        if (title.isNotEmpty()) {
            EventBusProvider.getInstance().post(SshNavigationDrawerActivity.HotkeysToastEvent(title))
        }
    }
}
