package com.server.auditor.ssh.client.navigation

import android.os.Bundle
import com.server.auditor.ssh.client.R

/**
 * Tells the user that the team requires two-factor authentication before sync goes on.
 */
class RequireTwoFactorAuthActivity :
    PlainScreenActivity(R.string.two_factor_required_title, R.string.two_factor_required_message) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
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
