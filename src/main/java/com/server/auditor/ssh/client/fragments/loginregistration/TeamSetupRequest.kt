/*
 * Runs the team login setup screen: it takes an auth response from its navigation arguments, gives
 * it to a Moxy presenter, and carries out the view commands that presenter sends. Button clicks
 * and back presses go to the presenter. The presenter answers by opening a confirmation dialog,
 * toggling a progress dialog, handing the auth response back to the previous back-stack entry,
 * popping the screen, or finishing the activity as cancelled. Each command waits in lifecycleScope
 * until the fragment is at least started. initView must come before any progress command.
 */
package com.server.auditor.ssh.client.fragments.loginregistration

import android.app.Activity
import android.content.Context
import androidx.activity.OnBackPressedCallback
import androidx.activity.addCallback
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.google.android.material.button.MaterialButton
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.contracts.auth.TeamSetupView
import com.server.auditor.ssh.client.presenters.auth.TeamSetupRequestPresenter
import com.server.auditor.ssh.client.synchronization.api.models.user.AuthResponseModel
import com.server.auditor.ssh.client.utils.dialogs.ProgressDialogBuilder
import moxy.MvpAppCompatFragment
import moxy.ktx.moxyPresenter

class TeamSetupRequest : MvpAppCompatFragment(R.layout.team_login_activity_layout), TeamSetupView {

    /**
     * Created only in initView, so showProgressDialog and hideProgressDialog throw if they run
     * before it.
     */
    private lateinit var progressDialogBuilder: ProgressDialogBuilder
    private lateinit var onBackPressedCallback: OnBackPressedCallback

    private val args: TeamSetupRequestArgs by navArgs()

    /**
     * Moxy creates the presenter lazily, and that is the moment the navigation argument is read.
     */
    private val presenter by moxyPresenter {
        TeamSetupRequestPresenter(authResponseModel = args.authResponseModel)
    }

    /**
     * Each !! throws if the view is null or the id is not in the layout.
     */
    private fun bindClickListeners() {
        //выбор добавления/удаления данных
        view?.findViewById<MaterialButton>(R.id.add_data_to_team_account)!!.setOnClickListener {
            presenter.onAddDataClick()
        }
        view?.findViewById<MaterialButton>(R.id.delete_data_from_device)!!.setOnClickListener {
            presenter.onDeleteDataClick()
        }
        view?.findViewById<MaterialButton>(R.id.dismiss_team_login)!!.setOnClickListener {
            presenter.onDismissClick()
        }
    }

    private fun initProgressDialog() {
        progressDialogBuilder = ProgressDialogBuilder(
            resources.getString(R.string.progressdialog_login)
        )
    }

    override fun finishTeamSetup(authResponseModel: AuthResponseModel) {
        lifecycleScope.launchWhenStarted {
            // Store the result under TEAM_LOGIN_INFO_KEY on the previous entry (the screen that
            // opened this one) before popBackStack(), which destroys this screen's own entry.
            findNavController().let { navController ->
                navController.getPreviousBackStackEntry()?.savedStateHandle?.set(
                    TEAM_LOGIN_INFO_KEY,
                    authResponseModel
                )
                navController.popBackStack()
            }
        }
    }

    override fun showDeleteDataDialog() {
        lifecycleScope.launchWhenStarted {
            // OK is the only path to onDeleteDataConfirmed; Cancel, back or tapping outside just
            // closes the dialog.
            AlertDialog.Builder(requireActivity())
                .setTitle(R.string.team_subscription_login_delete_dialog_title)
                .setMessage(R.string.team_subscription_login_delete_dialog_message)
                .setCancelable(true)
                .setPositiveButton(android.R.string.ok) { _, _ ->
                    presenter.onDeleteDataConfirmed()
                }
                .setNegativeButton(android.R.string.cancel) { dialog, _ ->
                    dialog.dismiss()
                }.create().show()
        }
    }

    override fun initView() {
        lifecycleScope.launchWhenStarted {
            bindClickListeners()
            initProgressDialog()
        }
    }

    override fun showProgressDialog() {
        lifecycleScope.launchWhenStarted {
            // This guard stops a second progress dialog from stacking when show is requested
            // twice.
            if (!progressDialogBuilder.isShowing()) {
               progressDialogBuilder.show(context)
            }
        }
    }

    override fun hideProgressDialog() {
        // The hide waits for the resumed state, so a dialog shown while the fragment is only
        // started stays up until it resumes.
        lifecycleScope.launchWhenResumed {
            if (progressDialogBuilder.isShowing()) {
                progressDialogBuilder.dismiss()
            }
        }
    }

    override fun finishFlow() {
        lifecycleScope.launchWhenStarted {
            // The calling activity gets a cancelled result and no data.
            requireActivity().setResult(Activity.RESULT_CANCELED)
            requireActivity().finish()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The owner is this fragment, so the callback is active only while the fragment is started
        // and is removed when it is destroyed. Until then, back presses go to the presenter
        // instead of the default navigation.
        onBackPressedCallback = requireActivity().onBackPressedDispatcher.addCallback(this) {
            presenter.onBackPressed()
        }

        onBackPressedCallback.isEnabled = true
    }

    override fun onDestroy() {
        // The lifecycle is already destroyed here, so the dialog is dismissed at once and not
        // through hideProgressDialog, whose command would never run.
        if (::progressDialogBuilder.isInitialized) progressDialogBuilder.dismiss()
        super.onDestroy()
    }

    /**
     * Nothing needs to happen here.
     */
    override fun onPresenterReady() {}

    override fun navigateUp() {
        lifecycleScope.launchWhenStarted {
            // Nothing is stored under TEAM_LOGIN_INFO_KEY on this path, unlike finishTeamSetup.
            findNavController().popBackStack()
        }
    }

    companion object {

        /**
         * finishTeamSetup stores the AuthResponseModel under this key in the previous entry's
         * savedStateHandle.
         */
        const val TEAM_LOGIN_INFO_KEY = "team_setup_request_result_key"
    }
}
