package com.server.auditor.ssh.client.navigation

import android.view.View
import android.widget.TextView
import com.server.auditor.ssh.client.R

/** Fills the title and text of a main_plain_screen layout. */
internal fun bindPlainScreen(view: View, titleRes: Int, text: CharSequence? = null) {
    view.findViewById<TextView>(R.id.plain_screen_title).setText(titleRes)
    view.findViewById<TextView>(R.id.plain_screen_text).text = text
}
