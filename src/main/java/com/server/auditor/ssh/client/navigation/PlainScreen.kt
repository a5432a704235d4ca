/*
 * Helpers that fill the title, text and action button of the main_plain_screen layout, used by
 * fragments and by PlainScreenActivity.
 */
package com.server.auditor.ssh.client.navigation

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import android.widget.Button
import android.widget.TextView
import com.server.auditor.ssh.client.R

/** Fills the title and text of a main_plain_screen layout. */
internal fun bindPlainScreen(view: View, titleRes: Int, text: CharSequence? = null) {
    view.findViewById<TextView>(R.id.plain_screen_title).setText(titleRes)
    // The text defaults to null, which leaves the text view empty.
    view.findViewById<TextView>(R.id.plain_screen_text).text = text
}

/** Shows the screen's one action button with its label. */
internal fun bindPlainScreenAction(view: View, labelRes: Int, onClick: () -> Unit) {
    view.findViewById<Button>(R.id.plain_screen_action).apply {
        setText(labelRes)
        // The button is made visible only here, when a screen asks for an action.
        visibility = View.VISIBLE
        setOnClickListener { onClick() }
    }
}

/** An activity that shows a title and a text on a main_plain_screen layout. */
open class PlainScreenActivity(private val titleRes: Int, private val textRes: Int) : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.main_plain_screen)
        // The views are looked up inside plain_screen_content, and the text resource is resolved
        // to a string first.
        bindPlainScreen(findViewById(R.id.plain_screen_content), titleRes, getString(textRes))
    }
}
