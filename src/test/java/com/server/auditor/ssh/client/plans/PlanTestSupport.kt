/*
 * Polling and view-reading helpers shared by the plan tests.
 */
package com.server.auditor.ssh.client.plans

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.TextView
import org.junit.Assert.fail
import org.robolectric.Shadows.shadowOf

/**
 * Runs the main looper until the condition holds; billing and the repositories answer through it
 * or from a background dispatcher.
 */
fun waitUntil(condition: () -> Boolean) {
    // The looper is idled before each check, so waitUntil { true } still drains queued work once;
    // when the 5 seconds run out, fail ends the test.
    val end = System.currentTimeMillis() + 5000
    while (System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        Thread.sleep(10)
    }
    fail("condition not reached")
}

fun Activity.text(id: Int): String = findViewById<TextView>(id).text.toString()

/**
 * Checks only the view's own visibility, not that of its parents.
 */
fun Activity.isShown(id: Int): Boolean = findViewById<View>(id).visibility == View.VISIBLE
