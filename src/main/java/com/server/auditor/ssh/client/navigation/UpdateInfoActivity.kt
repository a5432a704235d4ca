package com.server.auditor.ssh.client.navigation

import com.server.auditor.ssh.client.R

/**
 * Tells the user that the server no longer supports this version of the app.
 */
class UpdateInfoActivity : PlainScreenActivity(R.string.outdated_title, R.string.outdated_message)
