/*
 * Classifies the stored plan and end date that AccountFetcher writes. getStatus splits a "pro"
 * plan into ACTIVE or SUBSCRIPTION_EXPIRED using isSubscriptionActive. Any other plan, or no plan
 * at all, gives TRIAL_EXPIRED.
 */
package com.server.auditor.ssh.client.interactors.trial

import com.server.auditor.ssh.client.app.InsensitiveKeyValueRepository

/**
 * The account's plan as AccountFetcher last stored it. A subscription is active only while its
 * plan is "pro" and its end date is ahead.
 */
class TrialStateRepository(private val insensitiveKeyValueRepository: InsensitiveKeyValueRepository) {

    enum class Status { ACTIVE, SUBSCRIPTION_EXPIRED, TRIAL_EXPIRED }

    fun getStatus(): Status {
        val isPro = insensitiveKeyValueRepository.getString(KEY_PLAN, null) == PLAN_PRO
        return when {
            isPro && isSubscriptionActive() -> Status.ACTIVE
            isPro -> Status.SUBSCRIPTION_EXPIRED
            else -> Status.TRIAL_EXPIRED
        }
    }

    /**
     * The end date is compared with the device clock in milliseconds. A missing end date reads as
     * 0, so it is never active. For example, valid_until 1000 with a clock of 2000 gives false.
     */
    fun isSubscriptionActive(): Boolean =
        insensitiveKeyValueRepository.getString(KEY_PLAN, null) == PLAN_PRO &&
            insensitiveKeyValueRepository.getLong(KEY_VALID_UNTIL, 0L) > System.currentTimeMillis()

    companion object {
        // AccountFetcher and AccountPrompts use these same keys, so renaming one leaves the values
        // already stored unread.
        const val KEY_PLAN = "account_plan"
        const val KEY_VALID_UNTIL = "account_plan_valid_until"
        const val PLAN_PRO = "pro"
    }
}
