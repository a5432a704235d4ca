package com.server.auditor.ssh.client.navigation

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.server.auditor.ssh.client.R

/**
 * Tells the user that the team requires two-factor authentication before sync goes on.
 */
class RequireTwoFactorAuthActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.main_plain_screen)
        bindPlainScreen(findViewById<View>(R.id.plain_screen_content), R.string.two_factor_required_title,
            getString(R.string.two_factor_required_message))
        shown = true
    }

    override fun onDestroy() {
        shown = false
        super.onDestroy()
    }

    companion object {
        private var shown = false

        fun isShown(): Boolean = shown
    }
}
