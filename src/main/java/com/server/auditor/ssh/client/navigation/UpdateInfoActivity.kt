package com.server.auditor.ssh.client.navigation

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.server.auditor.ssh.client.R

/**
 * Tells the user that the server no longer supports this version of the app.
 */
class UpdateInfoActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.main_plain_screen)
        bindPlainScreen(findViewById<View>(R.id.plain_screen_content), R.string.outdated_title,
            getString(R.string.outdated_message))
    }
}
