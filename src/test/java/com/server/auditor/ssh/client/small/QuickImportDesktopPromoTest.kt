package com.server.auditor.ssh.client.small

import android.content.ClipboardManager
import android.os.Looper
import android.widget.TextView
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.AppContext
import com.server.auditor.ssh.client.app.AppSettings
import com.server.auditor.ssh.client.navigation.QuickImportDesktopPromoActivity
import com.server.auditor.ssh.client.synchronization.stub.ApiServer
import com.server.auditor.ssh.client.widget.ProgressButton
import com.server.auditor.ssh.client.widget.ProgressButton.State
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.net.ServerSocket
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class QuickImportDesktopPromoTest {

    private val activity by lazy { Robolectric.buildActivity(QuickImportDesktopPromoActivity::class.java).setup().get() }
    private val sendButton get() = activity.findViewById<ProgressButton>(R.id.send_link_button)
    private val emailLinkState get() = activity.findViewById<TextView>(R.id.email_link_state).text.toString()

    private fun sendAndWait(until: State) {
        sendButton.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        waitUntil { sendButton.state == until }
    }

    @Test
    fun sentLinkIsRecordedAndAnEarlyRepeatIsThrottledQuietly() {
        signIn("promo@example.com")
        sendAndWait(State.Idle)
        assertEquals(listOf("promo@example.com"), ApiServer.start().downloadLinkRequests.filter { it == "promo@example.com" })
        assertEquals("", emailLinkState)

        sendAndWait(State.Idle)
        assertEquals(1, ApiServer.start().downloadLinkRequests.count { it == "promo@example.com" })
        assertEquals("", emailLinkState)
    }

    @Test
    fun refusedRequestsShowTheServersMessage() {
        signIn("account-without-mail")
        sendAndWait(State.Error)
        assertEquals("The account has no e-mail address to send the link to.", emailLinkState)

        AppSettings.getInstance().preferences.edit().remove("api_username").remove("api_key").apply()
        sendAndWait(State.Error)
        assertEquals("Authentication credentials were not provided.", emailLinkState)
    }

    @Test
    fun unreachableServerShowsTheNetworkError() {
        signIn("offline@example.com")
        val port = ServerSocket(0).use { it.localPort }
        AppContext.instance.setApiHost("http://127.0.0.1:$port/")
        sendAndWait(State.Error)
        assertEquals(activity.getString(R.string.quick_import_link_network_error), emailLinkState)
    }

    @Test
    fun copyPutsTheLinkOnTheClipboardAndTheButtonSettles() {
        val copyButton = activity.findViewById<ProgressButton>(R.id.copy_link_button)
        copyButton.performClick()
        shadowOf(Looper.getMainLooper()).idleFor(500, TimeUnit.MILLISECONDS)

        val clipboard = activity.getSystemService(ClipboardManager::class.java)
        assertEquals(AppContext.instance.apiHost + "download/desktop/", clipboard.primaryClip!!.getItemAt(0).text)
        assertEquals(State.Idle, copyButton.state)
    }
}
