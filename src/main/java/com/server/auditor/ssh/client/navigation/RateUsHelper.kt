/*
 * There are two entry points. showIfNeeded decides whether a rating request is due and records it
 * as a flag in the key-value repository, and sendRating posts a rating to the survey API. Nothing
 * is shown from here; the decision only sets KEY_RATE_US_DUE to true.
 */
package com.server.auditor.ssh.client.navigation

import android.app.Activity
import com.server.auditor.ssh.client.app.AppContext
import com.server.auditor.ssh.client.app.AppSettings
import com.server.auditor.ssh.client.app.InsensitiveKeyValueRepository
import com.server.auditor.ssh.client.interactors.survey.SendTeamSurveyInteractor
import com.server.auditor.ssh.client.interactors.survey.SurveyEvaluateNeedReviewInteractor
import com.server.auditor.ssh.client.repository.ReviewDateStore
import com.server.auditor.ssh.client.repository.SendTeamSurveyApiRepository
import com.server.auditor.ssh.client.repository.SystemCurrentMillisRepository
import com.server.auditor.ssh.client.repository.team.CheckIsTeamOwnerRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * When to ask for a rating (SurveyEvaluateNeedReviewInteractor): a team owner, more than 90 days
 * after the first check or the last ask. A due ask is shown on the main screen's next start
 * (AppContext.checkRateUs).
 */
object RateUsHelper {

    const val KEY_RATE_US_DUE = "rate_us_due"

    @JvmStatic
    fun showIfNeeded(activity: Activity, repository: InsensitiveKeyValueRepository) {
        if (activity.isFinishing) return
        // The store only reads and writes preferences, so the decision is made on the spot.
        val store = ReviewDateStore(repository, Dispatchers.Unconfined)
        val interactor = SurveyEvaluateNeedReviewInteractor(
            store, SystemCurrentMillisRepository(), CheckIsTeamOwnerRepository(AppSettings.getInstance()),
            object : SurveyEvaluateNeedReviewInteractor.SurveyEvaluateNeedReviewCallback {
                override fun onNeedReview() {
                    // apply writes the flag in the background, and nothing here clears it.
                    repository.edit().putBoolean(KEY_RATE_US_DUE, true).apply()
                }

                override fun onNoReviewNeeded() {
                }
            }
        )
        // Unconfined starts the coroutine on the calling thread, so the work runs there until its
        // first suspension.
        CoroutineScope(Dispatchers.Unconfined).launch {
            // When the stored date is 0, updateLastReviewDate runs in place of evaluateNeedReview,
            // so that call does no evaluation.
            if (store.getLastReviewDate() == 0L) interactor.updateLastReviewDate() else interactor.evaluateNeedReview()
        }
    }

    /** Sends the rating (1-5) and the feedback text, if any, then runs onSent on the main thread. */
    @JvmStatic
    fun sendRating(score: Int, comment: String?, onSent: Runnable?) {
        // Without an API key, the contact is an empty string.
        val contact = AppSettings.getInstance().apiKey?.username.orEmpty()
        val interactor = SendTeamSurveyInteractor(SendTeamSurveyApiRepository(AppContext.apiClientFactory, AppContext.networkDispatcher))
        // MainScope keeps onSent on the main thread while the send runs on the network dispatcher.
        // onSent runs only after the send returns, and it may be null.
        MainScope().launch {
            withContext(AppContext.networkDispatcher) { interactor.sendTeamSurveyBlocking(score, comment, contact) }
            onSent?.run()
        }
    }
}
