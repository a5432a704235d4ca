package com.server.auditor.ssh.client.repository

import com.server.auditor.ssh.client.app.AppServices
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LogoutSyncControllerTest {

    @Test
    fun logoutEndsAsCompletedFor204AndFailedWithTheCodeOtherwise() {
        val syncHelper = AppServices.getInstance().syncServiceHelper
        val controller = LogoutSyncController(syncHelper)

        syncHelper.activateDevice()
        assertSame(LogoutSyncController.LogoutResult.Completed.instance, runBlocking { controller.logout(true) })

        val loggedOutDevice = runBlocking { controller.logout(false) }
        assertEquals(401, (loggedOutDevice as LogoutSyncController.LogoutResult.Failed).code)
    }
}
