/*
 * Shows the debug panel's checkboxes and buttons, draws each state change that DebugPanelPresenter
 * pushes through DebugPanelView, and sends each user action back to the presenter. The presenter
 * calls initViews on first attach and then pushes the stored flag values. The fragment runs those
 * UI updates inside coroutines rather than touching the views directly. The binding exists only
 * between onCreateView and onDestroyView, and requireBinding throws outside that window.
 */
package com.server.auditor.ssh.client.debug

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import com.server.auditor.ssh.client.databinding.DebugPanelBinding
import com.server.auditor.ssh.client.extensions.coroutines.launchInViewScope
import moxy.MvpAppCompatFragment
import moxy.ktx.moxyPresenter

/**
 * Debug panel screen. It renders DebugPanelView state from DebugPanelPresenter and forwards
 * each control to it.
 */
class DebugPanelFragment : MvpAppCompatFragment(), DebugPanelView {
    /**
     * The Moxy delegate creates the presenter once and attaches this fragment to its view state.
     */
    val presenter by moxyPresenter { DebugPanelPresenter() }

    /**
     * Null before onCreateView and after onDestroyView, so the destroyed view hierarchy is not
     * kept alive.
     */
    private var binding: DebugPanelBinding? = null
    /**
     * Throws IllegalStateException if read while binding is null, for example from a coroutine
     * that runs after the view was destroyed.
     */
    private val requireBinding: DebugPanelBinding
        get() = binding ?: throw IllegalStateException()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View = DebugPanelBinding.inflate(layoutInflater).also { binding = it }.root

    override fun updateWasSharedFlagCheckbox(enabled: Boolean) {
        // launchWhenStarted suspends the block until the fragment is at least STARTED, so a value
        // pushed before that point is applied afterwards.
        lifecycleScope.launchWhenStarted {
            requireBinding.wasSharedCheckbox.setChecked(enabled)
        }
    }

    override fun updateWasLoggedEnterpriseSSO(enabled: Boolean) {
        launchInViewScope {
            requireBinding.wasLoggedEnterpriseSsoCheckbox.setChecked(enabled)
        }
    }

    override fun initViews() {
        // Listeners are attached only after start. A later setChecked from the presenter may fire
        // a checkbox listener, which sends the same value back to the presenter.
        lifecycleScope.launchWhenStarted {
            requireBinding.wasSharedCheckbox.setOnCheckedChangeListener { _, isChecked ->
                presenter.updateWasSharedFlag(isChecked)
            }

            requireBinding.removeWasSharedFlagButton.setOnClickListener {
                presenter.removeWasSharedFlag()
            }

            requireBinding.unshareEverythingButton.setOnClickListener {
                presenter.onUnshareEverythingClicked()
            }

            requireBinding.rememberLastReviewDateButton.setOnClickListener {
                presenter.onRememberLastReviewDateClicked()
            }

            requireBinding.resetLastReviewDateButton.setOnClickListener {
                presenter.onResetLastReviewDateClicked()
            }

            requireBinding.clearDebugStateButton.setOnClickListener {
                presenter.clearDebugState()
            }

            requireBinding.resetAddToSnippetsPresentedButton.setOnClickListener {
                presenter.onResetAddToSnippetsPresentedPressed()
            }

            requireBinding.wasLoggedEnterpriseSsoCheckbox.setOnCheckedChangeListener { _, isChecked ->
                presenter.updateWasLoggedEnterpriseSSO(isChecked)
            }
        }
    }

    override fun onDestroyView() {
        // Cleared before super so that nothing keeps using the old view after it is torn down.
        binding = null
        super.onDestroyView()
    }
}
