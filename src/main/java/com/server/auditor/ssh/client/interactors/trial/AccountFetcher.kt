/*
 * Loads the account details on the IO dispatcher and parses them as JSON. It then writes the plan
 * and its end date under the keys TrialStateRepository reads, sets pro mode from a new
 * TrialStateRepository over the same store, and publishes the whole JSON. The write has to come
 * before the pro-mode check, because that check reads the stored values.
 */
package com.server.auditor.ssh.client.interactors.trial

import com.server.auditor.ssh.client.app.AppSettings
import com.server.auditor.ssh.client.app.InsensitiveKeyValueRepository
import com.server.auditor.ssh.client.app.TermiusApplication
import com.server.auditor.ssh.client.billing.SubscriptionServer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * Fetches the account details from the account backend and keeps the plan and its end date for
 * TrialStateRepository; pro mode follows whether the subscription is active. The details are posted
 * as AppSettings' bulk account result.
 */
class AccountFetcher(private val insensitiveKeyValueRepository: InsensitiveKeyValueRepository) {

    suspend fun fetchAccountDetails() {
        val details = withContext(Dispatchers.IO) {
            JSONObject(SubscriptionServer(TermiusApplication.getTermiusAppContext()).getAccountDetails())
        }
        // getString and getLong throw when "plan" or "valid_until" is missing. In that case
        // nothing is stored, pro mode is left alone, nothing is posted, and the exception reaches
        // the caller.
        insensitiveKeyValueRepository.edit()
            .putString(TrialStateRepository.KEY_PLAN, details.getString("plan"))
            .putLong(TrialStateRepository.KEY_VALID_UNTIL, details.getLong("valid_until"))
            .apply()
        AppSettings.getInstance().setProModeActive(
            TrialStateRepository(insensitiveKeyValueRepository).isSubscriptionActive()
        )
        // postValue hands the string to observers on the main thread, whatever thread this
        // coroutine is on at this point.
        AppSettings.getInstance().bulkAccountResult.postValue(details.toString())
    }
}
