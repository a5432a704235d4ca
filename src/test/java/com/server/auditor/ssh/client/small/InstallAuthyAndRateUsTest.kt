package com.server.auditor.ssh.client.small

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.AppSettings
import com.server.auditor.ssh.client.databinding.RateUsThanksForFeedbackBinding
import com.server.auditor.ssh.client.navigation.InstallAuthyActivity
import com.server.auditor.ssh.client.utils.preferences.AppPreferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class InstallAuthyAndRateUsTest {

    private val prefs get() = AppSettings.getInstance().insensitiveKeyValueRepository

    private fun start() = Robolectric.buildActivity(
        InstallAuthyActivity::class.java,
        Intent().putExtra(InstallAuthyActivity.EXTRA_TOKEN, "token-123")
    ).setup()

    @Test
    fun promptMarksItselfShownOnceAndOpensTheInstructions() {
        val controller = start()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(prefs.getBoolean(AppPreferences.KEY_INSTALL_AUTHY_SHOWN, false))

        prefs.edit().remove(AppPreferences.KEY_INSTALL_AUTHY_SHOWN).apply()
        val activity = controller.recreate().get()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(prefs.contains(AppPreferences.KEY_INSTALL_AUTHY_SHOWN))

        activity.findViewById<View>(R.id.instructions_link).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals(activity.getString(R.string.install_authy_instructions_url), opened.dataString)
    }

    @Test
    fun approvePassesTheTokenOnAndBackCloses() {
        val approved = start().get()
        approved.findViewById<View>(R.id.approve_button).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(approved.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(approved).resultCode)
        assertEquals("token-123", shadowOf(approved).resultIntent.getStringExtra(InstallAuthyActivity.EXTRA_TOKEN))

        val backed = start().get()
        backed.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(backed.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(backed).resultCode)
    }

    @Test
    fun rateUsThanksViewBinds() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val binding = RateUsThanksForFeedbackBinding.inflate(activity.layoutInflater)
        assertEquals(activity.getString(R.string.rate_us_thanks_done), binding.doneButton.text.toString())
        assertEquals(binding.root, binding.feedbackSurveyTitle.parent)
    }
}
