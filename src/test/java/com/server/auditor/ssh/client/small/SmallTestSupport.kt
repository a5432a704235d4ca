/*
 * Helpers shared by the small tests: a looper-pumping wait, a fake login that stores account
 * credentials in preferences, and the password encoding and registration call used against the
 * account service.
 */
package com.server.auditor.ssh.client.small

import android.os.Looper
import com.server.auditor.ssh.client.app.AppSettings
import com.server.auditor.ssh.client.encoding.CharArrayCodec
import com.server.auditor.ssh.client.repository.auth.AccountServiceClient
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf

/** Runs the main looper until the condition holds (network calls run on other threads). */
fun waitUntil(condition: () -> Boolean) {
    // The condition is checked before idling and the test fails at the 5-second deadline; one more
    // idle after success runs work posted by the step that made the condition true.
    val end = System.currentTimeMillis() + 5_000
    while (!condition()) {
        assertTrue("timed out", System.currentTimeMillis() < end)
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }
    shadowOf(Looper.getMainLooper()).idle()
}

/** Stores an account's key, as a login does. */
fun signIn(username: String) {
    // apply updates the in-memory preferences at once, so later reads in the same test see the
    // username and key.
    AppSettings.getInstance().preferences.edit()
        .putString("api_username", username).putString("api_key", "key-of-$username").apply()
}

/** A password as the app encodes it for the account service. */
fun encoded(password: String) = String(CharArrayCodec.toBytes(CharArrayCodec.toHexChars(CharArrayCodec.toBytes(password.toCharArray()))))

/** Registers an account with the account service, as a sign-up does. */
fun register(email: String, password: String = "secret") = AccountServiceClient("", "", "").register(email, encoded(password))
