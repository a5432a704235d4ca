package com.server.auditor.ssh.client.small

import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.fragments.ConfirmAccessBottomSheet
import com.server.auditor.ssh.client.navigation.InAppMessage
import com.server.auditor.ssh.client.synchronization.stub.ApiServer
import com.server.auditor.ssh.client.widget.ProgressButton
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ConfirmAccessBottomSheetTest {

    private val events = mutableListOf<String>()
    private val callback = object : ConfirmAccessBottomSheet.Callback {
        override fun onConfirm(inAppMessage: InAppMessage) { events += "confirm ${inAppMessage.id}" }
        override fun onSnooze(inAppMessage: InAppMessage) { events += "snooze ${inAppMessage.id}" }
        override fun onDismiss(inAppMessage: InAppMessage) { events += "dismiss ${inAppMessage.id}" }
    }

    private fun show(message: InAppMessage): View {
        signIn("owner@example.com")
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val sheet = ConfirmAccessBottomSheet(message, callback)
        sheet.show(activity.supportFragmentManager, "confirmAccess")
        waitUntil { sheet.view != null }
        return sheet.requireView()
    }

    @Test
    fun confirmingSendsTheAccessAndClosesTheSheet() {
        ApiServer.start().addTeamMember(41, "member@example.com", null, 0)
        val view = show(InAppMessage(1, 41))
        waitUntil { view.findViewById<TextView>(R.id.member_email).text == "member@example.com" }
        assertEquals("M", view.findViewById<TextView>(R.id.avatar_letter).text)

        view.findViewById<ProgressButton>(R.id.confirm_button).performClick()

        waitUntil { events.isNotEmpty() }
        assertTrue(41L in ApiServer.start().confirmedMembers)
        assertEquals(listOf("confirm 1", "dismiss 1"), events)
    }

    @Test
    fun remindLaterSnoozesTheMessageAndCloses() {
        ApiServer.start().addTeamMember(42, "later@example.com", null, 3)
        val view = show(InAppMessage(2, 42))

        view.findViewById<View>(R.id.remind_later_button).performClick()

        assertEquals(listOf("snooze 2", "dismiss 2"), events)
        waitUntil { 2L in ApiServer.start().snoozedMessages }
    }

    @Test
    fun unknownMemberShowsTheFailureWithConfirmDisabled() {
        val view = show(InAppMessage(3, 4_040))

        waitUntil { view.findViewById<View>(R.id.error_message).visibility == View.VISIBLE }
        assertEquals("This team member could not be found.", view.findViewById<TextView>(R.id.error_message).text.toString())
        assertFalse(view.findViewById<ProgressButton>(R.id.confirm_button).isEnabled)
    }
}
