/*
 * showOnStart runs two independent checks for a logged-in user. If a plan end date is stored but
 * the subscription is not active, a team account gets a retry dialog and any other account is sent
 * to PreviewProTrialExpiredActivity. Separately, for a team owner, the in-app messages are fetched
 * on the network dispatcher and the first access request, if there is one, is shown in a bottom
 * sheet.
 */
package com.server.auditor.ssh.client.navigation

import android.app.AlertDialog
import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.server.auditor.ssh.client.app.AppContext
import com.server.auditor.ssh.client.app.AppSettings
import com.server.auditor.ssh.client.databinding.OopsTeamTrialExpiredDialogBinding
import com.server.auditor.ssh.client.fragments.ConfirmAccessBottomSheet
import com.server.auditor.ssh.client.interactors.trial.AccountFetcher
import com.server.auditor.ssh.client.interactors.trial.TrialStateRepository
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * What the main screen shows a signed-in account once per start: the trial-expired screen (a dialog
 * for a team account) when the account's plan has run out, and a team owner's pending access request.
 */
object AccountPrompts {

    /**
     * The in-app message type that marks an access request.
     */
    private const val ACCESS_REQUEST = "access_request"

    @JvmStatic
    fun showOnStart(activity: AppCompatActivity) {
        val settings = AppSettings.getInstance()
        // A signed-out user sees nothing, whatever values are stored.
        if (!settings.isLoggedIn) return
        val repository = settings.insensitiveKeyValueRepository
        // The expired check needs a positive stored end date. With 0, which is also the default
        // when nothing is stored, no prompt is shown even though the plan is not active.
        val trialState = TrialStateRepository(repository)
        // An end date that has passed: the plan was a trial or a subscription that ran out.
        if (repository.getLong(TrialStateRepository.KEY_VALID_UNTIL, 0L) > 0L && !trialState.isSubscriptionActive()) {
            if (settings.hasTeam()) {
                showTeamTrialExpired(activity, trialState)
            } else {
                activity.startActivity(Intent(activity, PreviewProTrialExpiredActivity::class.java))
            }
        }
        // This runs whether or not the expired prompt was shown, so both can appear on the same
        // start.
        if (settings.isTeamOwner) {
            showAccessRequest(activity)
        }
    }

    /** Try again fetches the account details once more; the dialog closes when the plan is active. */
    private fun showTeamTrialExpired(activity: AppCompatActivity, trialState: TrialStateRepository) {
        val binding = OopsTeamTrialExpiredDialogBinding.inflate(activity.layoutInflater)
        val dialog = AlertDialog.Builder(activity).setView(binding.root).show()
        binding.backButton.setOnClickListener { dialog.dismiss() }
        // When the fetched plan is still not active, the dialog stays open so the user can try
        // again.
        binding.retryButton.setOnClickListener {
            activity.lifecycleScope.launch {
                AccountFetcher(AppSettings.getInstance().insensitiveKeyValueRepository).fetchAccountDetails()
                // trialState reads the same store that fetchAccountDetails has just written, so it
                // sees the new plan and end date.
                if (trialState.isSubscriptionActive()) dialog.dismiss()
            }
        }
    }

    /** The sheet confirms or snoozes the request on the backend itself. */
    private fun showAccessRequest(activity: AppCompatActivity) {
        activity.lifecycleScope.launch {
            // A thrown error, or a null at any step of the chain, becomes an empty list, and then
            // no sheet is shown.
            val messages = runCatching {
                withContext(AppContext.networkDispatcher) {
                    AppContext.apiClientFactory.syncRestInterface()?.getInAppMessages()?.body()?.objects
                }
            }.getOrNull().orEmpty()
            // Only the first message of the access request type is shown.
            val request = messages.firstOrNull { it.type == ACCESS_REQUEST } ?: return@launch
            // Stops if the activity's state is already saved, because committing a fragment after
            // that throws.
            if (activity.supportFragmentManager.isStateSaved) return@launch
            // The callbacks here do nothing.
            ConfirmAccessBottomSheet(InAppMessage(request.id, request.teamMemberId), object : ConfirmAccessBottomSheet.Callback {
                override fun onConfirm(inAppMessage: InAppMessage) {}
                override fun onSnooze(inAppMessage: InAppMessage) {}
                override fun onDismiss(inAppMessage: InAppMessage) {}
            }).show(activity.supportFragmentManager, "confirmAccess")
        }
    }
}
