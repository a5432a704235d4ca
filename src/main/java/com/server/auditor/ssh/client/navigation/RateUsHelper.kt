package com.server.auditor.ssh.client.navigation

import android.app.Activity
import com.server.auditor.ssh.client.app.AppContext
import com.server.auditor.ssh.client.app.AppSettings
import com.server.auditor.ssh.client.app.InsensitiveKeyValueRepository
import com.server.auditor.ssh.client.interactors.survey.SurveyEvaluateNeedReviewInteractor
import com.server.auditor.ssh.client.repository.ReviewDateStore
import com.server.auditor.ssh.client.repository.SendTeamSurveyApiRepository
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

/**
 * When to ask for a rating: more than 90 days after the first check or the last ask. A due ask is
 * shown on the main screen's next start (AppContext.checkRateUs).
 */
object RateUsHelper {

    const val KEY_RATE_US_DUE = "rate_us_due"

    @JvmStatic
    fun showIfNeeded(activity: Activity, repository: InsensitiveKeyValueRepository) {
        if (activity.isFinishing) return
        val now = System.currentTimeMillis()
        val lastAsked = repository.getLong(ReviewDateStore.KEY_LAST_REVIEW_DATE, 0L)
        if (lastAsked == 0L) {
            repository.edit().putLong(ReviewDateStore.KEY_LAST_REVIEW_DATE, now).apply()
        } else if (now - lastAsked > SurveyEvaluateNeedReviewInteractor.NINETY_DAY_IN_MILLIS) {
            repository.edit().putBoolean(KEY_RATE_US_DUE, true).apply()
        }
    }

    /** Sends the rating (1-5) and the feedback text, if any, then runs onSent on the main thread. */
    @JvmStatic
    fun sendRating(score: Int, comment: String?, onSent: Runnable?) {
        val contact = AppSettings.getInstance().apiKey?.username.orEmpty()
        MainScope().launch {
            SendTeamSurveyApiRepository(AppContext.apiClientFactory, AppContext.networkDispatcher)
                .sendTeamSurvey(score, comment, contact)
            onSent?.run()
        }
    }
}
