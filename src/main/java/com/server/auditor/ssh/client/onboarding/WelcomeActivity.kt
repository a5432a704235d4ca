/*
 * Adds WelcomeScreen once. On recreation the saved state is non-null and the fragment manager
 * restores the screen itself, so adding it again would stack a second copy.
 */
package com.server.auditor.ssh.client.onboarding

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

/**
 * Hosts the welcome screen; the screen sets this activity's result and finishes it.
 */
class WelcomeActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .add(android.R.id.content, WelcomeScreen())
                .commit()
        }
    }
}
