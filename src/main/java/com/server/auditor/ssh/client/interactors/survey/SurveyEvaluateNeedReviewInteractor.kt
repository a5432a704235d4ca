/*
 * Decides whether to prompt a team owner for a survey review, and records when the last review
 * happened. evaluateNeedReview compares the stored date with the current clock.
 * updateLastReviewDate stores the current clock value, which restarts the 90-day window.
 */
package com.server.auditor.ssh.client.interactors.survey

import com.server.auditor.ssh.client.repository.ReviewDateStore
import com.server.auditor.ssh.client.repository.SystemCurrentMillisRepository
import com.server.auditor.ssh.client.repository.team.CheckIsTeamOwnerRepository

class SurveyEvaluateNeedReviewInteractor(
    private val surveyLastReviewDateRepository: ReviewDateStore,
    private val systemCurrentMillisRepository: SystemCurrentMillisRepository,
    private val checkIsTeamOwnerRepository: CheckIsTeamOwnerRepository,
    private val callback: SurveyEvaluateNeedReviewCallback
) {
    companion object {
        /**
         * 90 days × 86,400,000 ms per day = 7,776,000,000 ms.
         */
        const val NINETY_DAY_IN_MILLIS = 7776000000L //90 day in millis
    }

    interface SurveyEvaluateNeedReviewCallback {
        fun onNeedReview()
        fun onNoReviewNeeded()
    }

    suspend fun evaluateNeedReview() {
        val isTeamOwner = checkIsTeamOwnerRepository.isTeamOwner()
        val lastReviewDate = surveyLastReviewDateRepository.getLastReviewDate()
        val currentDate = systemCurrentMillisRepository.getCurrentMillis()

        // The gap must be strictly greater than 90 days. With a stored date of 0, a current time
        // of 7,776,000,000 gives no review, while 7,776,000,001 gives a review for a team owner.
        if (currentDate - lastReviewDate > NINETY_DAY_IN_MILLIS && isTeamOwner)
            callback.onNeedReview()
        else
            callback.onNoReviewNeeded()
    }

    suspend fun updateLastReviewDate() {
        val currentDate = systemCurrentMillisRepository.getCurrentMillis()
        surveyLastReviewDateRepository.rememberDate(currentDate)
    }
}
