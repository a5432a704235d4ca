/*
 * Shows the signed-in account on the plain screen layout, with the user info title over the
 * username of the stored API key.
 */
package com.server.auditor.ssh.client.fragments.userprofile

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.AppSettings
import com.server.auditor.ssh.client.navigation.bindPlainScreen

/**
 * The signed-in account.
 */
class UserProfileActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.main_plain_screen)
        // When no API key is stored, the username passed is null.
        bindPlainScreen(findViewById(R.id.plain_screen_content), R.string.user_info_title,
            AppSettings.getInstance().apiKey?.username)
    }
}
