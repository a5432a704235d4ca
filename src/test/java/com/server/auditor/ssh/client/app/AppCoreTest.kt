package com.server.auditor.ssh.client.app

import android.os.Looper
import android.preference.PreferenceManager
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AppCoreTest {

    private val settings get() = AppSettings.getInstance()

    @Test
    fun appContextReadsItsSettingsThroughEveryWayIn() {
        settings.insensitiveKeyValueRepository.edit().putString("api_host", "http://localhost:9000/").apply()
        assertEquals("http://localhost:9000/", AppContext.instance.apiHost)

        val clientId = AppContext.Holder.getInstance().clientId
        AppSettings.init(RuntimeEnvironment.getApplication())
        assertEquals(clientId, AppContext.instance.clientId)
    }

    @Test
    fun accountLiveDataFollowTheirPreferenceWhoeverWritesIt() {
        assertEquals(false, settings.proModeLiveData.value)
        val loggedIn = mutableListOf<Boolean>()
        settings.loggedInLiveData.observeForever { loggedIn.add(it) }

        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
            .edit().putBoolean("logged_in", true).apply()
        settings.preferences.edit().putBoolean("pro_mode_active", true).apply()
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(listOf(false, true), loggedIn)
        assertTrue(settings.isLoggedIn)
        assertEquals(true, settings.proModeLiveData.value)
    }

    @Test
    fun sharedDataIsEditedByTheTeamOwnerAndAdminsOnly() {
        val editor = settings.preferences.edit()
        editor.putBoolean("team_member", true).apply()
        assertFalse(settings.canEditSharedData())
        editor.putBoolean("team_admin", true).apply()
        assertTrue(settings.canEditSharedData())
        editor.putBoolean("team_admin", false).putBoolean("team_owner", true).apply()
        assertTrue(settings.canEditSharedData())
    }

    @Test
    fun byteValuesAreOneStoreUnderBothNamesWithKeysAsGiven() {
        val key = "6170705F6C6F636B6564"
        assertArrayEquals(byteArrayOf(7), settings.keyValueStorage.getByteArray(key, byteArrayOf(7)))

        settings.secureStorage.put(key, "locked".toByteArray())

        assertArrayEquals("locked".toByteArray(), settings.keyValueStorage.getByteArray(key, ByteArray(0)))
        assertTrue(settings.insensitiveKeyValueRepository.contains(key))
    }
}
