/*
 * The screen's one action opens the install prompt with this screen's own extras; an OK result
 * from that prompt is passed on unchanged as this screen's result and closes it.
 */
package com.server.auditor.ssh.client.navigation

import android.content.Intent
import android.os.Bundle
import androidx.activity.result.contract.ActivityResultContracts
import com.server.auditor.ssh.client.R

/**
 * Tells the user that the team requires two-factor authentication before sync goes on. Its set-up
 * goes through the Install-Authy prompt; the prompt's token result is this screen's result.
 */
class RequireTwoFactorAuthActivity :
    PlainScreenActivity(R.string.two_factor_required_title, R.string.two_factor_required_message) {

    /**
     * Registered as a property so it exists before the activity is started, as the result API
     * requires. A result other than RESULT_OK leaves this screen open.
     */
    private val installAuthyLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == RESULT_OK) {
            setResult(RESULT_OK, result.data)
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set on create and cleared on destroy, so isShown is true from an instance's creation
        // until it is destroyed.
        shown = true
        bindPlainScreenAction(findViewById(R.id.plain_screen_content), R.string.two_factor_set_up) {
            installAuthyLauncher.launch(Intent(this, InstallAuthyActivity::class.java).putExtras(intent))
        }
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
