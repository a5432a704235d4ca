/*
 * The presenter decides everything on this screen: the activity wires its buttons and the back key
 * to the presenter and carries out the presenter's commands. Approval returns the token with
 * RESULT_OK under the same EXTRA_TOKEN key it arrived in. Closing finishes with no result set,
 * which the caller receives as cancelled.
 */
package com.server.auditor.ssh.client.navigation

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.presenters.InstallAuthyPresenter
import com.server.auditor.ssh.client.view.InstallAuthyView
import moxy.MvpAppCompatActivity
import moxy.ktx.moxyPresenter

/**
 * Asks the user to install the Authy app before going on with the two-factor token in EXTRA_TOKEN;
 * on approval the token comes back in the result.
 */
class InstallAuthyActivity : MvpAppCompatActivity(), InstallAuthyView {

    private val presenter by moxyPresenter {
        // A missing token extra reaches the presenter as an empty string.
        InstallAuthyPresenter(intent.getStringExtra(EXTRA_TOKEN).orEmpty())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.install_authy)
    }

    /**
     * Back is left to the presenter, so the back key itself never finishes the activity.
     */
    override fun onBackPressed() = presenter.onBackPressed()

    override fun initView() {
        findViewById<View>(R.id.approve_button).setOnClickListener { presenter.onApproveButtonClicked() }
        findViewById<View>(R.id.instructions_link).setOnClickListener { presenter.onInstructionsLinkClicked() }
    }

    override fun proceedWithToken(token: String) {
        setResult(Activity.RESULT_OK, Intent().putExtra(EXTRA_TOKEN, token))
        finish()
    }

    override fun closeScreen() = finish()

    override fun openInstructions() {
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.install_authy_instructions_url))))
    }

    companion object {
        const val EXTRA_TOKEN = "token"
    }
}
