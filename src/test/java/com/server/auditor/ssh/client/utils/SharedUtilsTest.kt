package com.server.auditor.ssh.client.utils

import android.widget.EditText
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.pincode.PinCodeHelper
import com.server.auditor.ssh.client.widget.validation.InputValidationManager
import com.server.auditor.ssh.client.widget.validation.ValidationRule
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SharedUtilsTest {

    @Test
    fun throttlingSecondsShowAsMinutesAndSeconds() {
        assertEquals("00:00", 0.formatAsMmSs())
        assertEquals("01:05", 65.formatAsMmSs())
        assertEquals("75:00", 4500.formatAsMmSs())
    }

    @Test
    fun validateShowsTheFailedRuleErrorAndClearsItOnceTheTextPasses() {
        val context = RuntimeEnvironment.getApplication()
        val field = EditText(context)
        val manager = InputValidationManager(field)
        val emailRule = ValidationRule<String> { EmailValidator.isValid(it) }

        field.setText("not-an-email")
        assertFalse(manager.isValid(emailRule))
        assertNull(field.error)
        assertFalse(manager.validate(R.string.error_incorrect_format, emailRule))
        assertEquals(context.getString(R.string.error_incorrect_format), field.error.toString())

        field.setText("user@example.com")
        assertTrue(manager.validate(R.string.error_incorrect_format, emailRule))
        assertNull(field.error)
    }

    @Test
    fun parseUriGivesAnAddressOnlyForAHostName() {
        assertEquals("root@example.com:22", UriUtils.toLongAddress(UriUtils.parseUri("root", "example.com", 22)!!))
        assertNotNull(UriUtils.parseUri("root", "localhost", 22))
        assertNull(UriUtils.parseUri("root", "", 22))
        assertNull(UriUtils.parseUri("root", "bad host", 22))
        assertNull(UriUtils.parseUri("root", "example.com:2222", 22))
    }

    @Test
    fun pinFlagReadsOnlyAValueEncodedForItsOwnKey() {
        val key = "6170705F6C6F636B6564"
        assertFalse(PinCodeHelper.decodeFlag(PinCodeHelper.encode(false, key), key, true))
        assertTrue(PinCodeHelper.decodeFlag(PinCodeHelper.encode(false, "other"), key, true))
        assertTrue(PinCodeHelper.decodeFlag("", key, true))
    }
}
