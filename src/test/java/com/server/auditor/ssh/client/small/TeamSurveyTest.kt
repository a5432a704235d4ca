package com.server.auditor.ssh.client.small

import com.server.auditor.ssh.client.app.AppContext
import com.server.auditor.ssh.client.interactors.survey.SendTeamSurveyInteractor
import com.server.auditor.ssh.client.interactors.survey.SurveyEvaluateNeedReviewInteractor
import com.server.auditor.ssh.client.app.AppSettings
import com.server.auditor.ssh.client.repository.ReviewDateStore
import com.server.auditor.ssh.client.repository.SendTeamSurveyApiRepository
import com.server.auditor.ssh.client.repository.SystemCurrentMillisRepository
import com.server.auditor.ssh.client.repository.team.CheckIsTeamOwnerRepository
import com.server.auditor.ssh.client.synchronization.stub.ApiServer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TeamSurveyTest {

    private val outcomes = mutableListOf<String>()
    private val callback = object : SendTeamSurveyInteractor.SendTeamSurveyCallback {
        override fun onSuccess() { outcomes += "success" }
        override fun onFailed() { outcomes += "failed" }
        override fun onCancelled() { outcomes += "cancelled" }
        override fun onError(exception: Exception) { outcomes += "error" }
    }
    private val interactor = SendTeamSurveyInteractor(SendTeamSurveyApiRepository(AppContext.apiClientFactory, Dispatchers.IO))

    @Test
    fun answeredSurveyReachesTheServerFieldByField() {
        signIn("surveyed@example.com")
        runBlocking {
            interactor.sendTeamSurvey(9, "Works well", "email", callback)
            interactor.sendTeamSurvey(4, null, "none", callback)
        }

        assertEquals(listOf("success", "success"), outcomes)
        val surveys = ApiServer.start().surveys.filter { it.getString("account") == "surveyed@example.com" }
        assertEquals(listOf(9, 4), surveys.map { it.getInt("score") })
        assertEquals("Works well", surveys[0].getString("comment"))
        assertEquals(listOf("email", "none"), surveys.map { it.getString("contact") })
        assertFalse(surveys[1].has("comment"))
    }

    @Test
    fun refusedSurveyIsReportedAsFailed() {
        signIn("")
        runBlocking { interactor.sendTeamSurvey(7, "x", "email", callback) }
        assertEquals(listOf("failed"), outcomes)
    }

    @Test
    fun reviewIsAskedOnlyOfATeamOwnerAfterNinetyDays() {
        val settings = AppSettings.getInstance()
        val store = ReviewDateStore(settings.insensitiveKeyValueRepository, Dispatchers.IO)
        val decisions = mutableListOf<Boolean>()
        val review = SurveyEvaluateNeedReviewInteractor(
            store, SystemCurrentMillisRepository(), CheckIsTeamOwnerRepository(settings),
            object : SurveyEvaluateNeedReviewInteractor.SurveyEvaluateNeedReviewCallback {
                override fun onNeedReview() { decisions += true }
                override fun onNoReviewNeeded() { decisions += false }
            }
        )
        val day = 24 * 60 * 60 * 1000L
        fun decide(owner: Boolean, lastReview: Long) = runBlocking {
            settings.preferences.edit().putBoolean("team_owner", owner).apply()
            store.rememberDate(lastReview)
            review.evaluateNeedReview()
            decisions.removeAt(0)
        }

        val now = System.currentTimeMillis()
        assertTrue(decide(owner = true, lastReview = now - 91 * day))
        assertFalse(decide(owner = true, lastReview = now - 89 * day))
        assertFalse(decide(owner = false, lastReview = now - 91 * day))

        runBlocking { review.updateLastReviewDate() }
        assertTrue(runBlocking { store.getLastReviewDate() } >= now)
    }
}
