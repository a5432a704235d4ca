/*
 * Backs the debug panel by reading and writing debug flags in AppSettings' insensitive key-value
 * preferences, the enterprise SSO flag in AppSettings, sharing state, and the last review date.
 * Every action runs in presenterScope. On first attach it asks the view to wire its controls, then
 * pushes the current stored values. Each view callback that reflects a stored value is sent after
 * the matching write, so the view follows the stored state.
 */
package com.server.auditor.ssh.client.debug

import com.server.auditor.ssh.client.app.AppSettings
import com.server.auditor.ssh.client.fragments.hostngroups.SharingSettings
import com.server.auditor.ssh.client.repository.ReviewDateStore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import moxy.MvpPresenter
import moxy.presenterScope

class DebugPanelPresenter : MvpPresenter<DebugPanelView>() {
    private val preferences = AppSettings.getInstance().insensitiveKeyValueRepository
    /**
     * Uses the same preferences as the debug flags, so review dates are stored alongside them.
     */
    private val lastReviewStore = ReviewDateStore(preferences, Dispatchers.IO)

    override fun onFirstViewAttach() {
        viewState.initViews()

        presenterScope.launch {
            // An absent key reads as false, so the checkbox starts unchecked until the flag has
            // been stored.
            viewState.updateWasSharedFlagCheckbox(preferences.getBoolean("was_data_shared", false))
            viewState.updateWasLoggedEnterpriseSSO(AppSettings.getInstance().isLoggedEnterpriseSso())
        }
    }

    /**
     * For example, unchecking while no key exists writes nothing, so the flag stays absent rather
     * than being stored as false.
     */
    fun updateWasSharedFlag(enabled: Boolean) {
        presenterScope.launch {
            // An unset flag is only written when it gets enabled
            if (enabled || preferences.contains("was_data_shared")) {
                preferences.edit()
                    .putBoolean("was_data_shared", enabled)
                    .apply()
            }
        }
    }

    fun updateWasLoggedEnterpriseSSO(enabled: Boolean) {
        presenterScope.launch {
            // Skips the write and the view update when the value already matches, so the echo from
            // the checkbox listener after setChecked does not trigger another round.
            if (enabled != AppSettings.getInstance().isLoggedEnterpriseSso()) {
                AppSettings.getInstance().setLoggedEnterpriseSso(enabled)
                viewState.updateWasLoggedEnterpriseSSO(enabled)
            }
        }
    }

    fun removeWasSharedFlag() {
        presenterScope.launch {
            preferences.edit()
                .remove("was_data_shared")
                .apply()

            // Once removed, the flag reads as false, so the checkbox is reset to match.
            viewState.updateWasSharedFlagCheckbox(false)
        }
    }

    fun onUnshareEverythingClicked() {
        presenterScope.launch {
            SharingSettings().unshareAll()
        }
    }

    fun clearDebugState() {
        presenterScope.launch {
            clearDebugStateData()
        }
    }

    fun onResetLastReviewDateClicked() {
        presenterScope.launch {
            // Stores the store's default date
            lastReviewStore.rememberDate()
        }
    }

    fun onResetAddToSnippetsPresentedPressed() {
        presenterScope.launch {
            preferences.edit()
                .remove("was_add_to_snippets_hint_presented")
                .apply()
        }
    }

    fun onRememberLastReviewDateClicked() {
        presenterScope.launch {
            // Stores the current epoch time in milliseconds as the last review date, while the
            // reset button stores the store's default instead.
            lastReviewStore.rememberDate(System.currentTimeMillis())
        }
    }
}
