package com.server.auditor.ssh.client.fragments

import android.net.Uri

/** How a team member is shown: name (their e-mail), picture if any, placeholder number. */
data class ContactAvatarInfo(val name: String, val avatarUri: Uri?, val avatarId: Long)
