/*
 * Hosts DebugPanelFragment as the whole content of the screen.
 */
package com.server.auditor.ssh.client.debug

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

/**
 * Shows the debug panel.
 */
class DebugPanelActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only on first creation: after recreation the fragment manager restores the fragment
        // already there, and replacing it would add a fresh one.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(android.R.id.content, DebugPanelFragment())
                .commit()
        }
    }
}
