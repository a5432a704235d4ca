/*
 * QuickImportDesktopPromoScreenPresenter runs this promo screen. initViews wires the close, copy
 * and send buttons to it, and the presenter calls back to set each button's progress state, show
 * the e-mail status or close. The copying itself happens here, in showLinkCopiedMessage, which
 * tells the presenter whether the clipboard took the link.
 */
package com.server.auditor.ssh.client.navigation

import android.content.ClipData
import android.content.ClipboardManager
import android.os.Bundle
import android.widget.TextView
import android.widget.Toast
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.AppContext
import com.server.auditor.ssh.client.presenters.QuickImportDesktopPromoScreenPresenter
import com.server.auditor.ssh.client.presenters.QuickImportDesktopPromoScreenPresenter.EmailLinkState
import com.server.auditor.ssh.client.view.quickimport.QuickImportDesktopPromoScreenView
import com.server.auditor.ssh.client.widget.ProgressButton
import moxy.MvpAppCompatActivity
import moxy.ktx.moxyPresenter

/**
 * Invites the user to import hosts from the desktop app: copy its download link, or get it by
 * e-mail.
 */
class QuickImportDesktopPromoActivity : MvpAppCompatActivity(), QuickImportDesktopPromoScreenView {

    private val presenter by moxyPresenter { QuickImportDesktopPromoScreenPresenter() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.quick_import_desktop_promo)
    }

    override fun initViews() {
        findViewById<TextView>(R.id.close_button).setOnClickListener { presenter.onCloseButtonClicked() }
        findViewById<ProgressButton>(R.id.copy_link_button).setOnClickListener {
            presenter.onCopyDownloadLinkButtonClicked()
        }
        findViewById<ProgressButton>(R.id.send_link_button).setOnClickListener {
            presenter.onGetLinkViaEmailButtonClicked()
        }
    }

    /**
     * The copy button's state is set straight from the presenter, with none of the extra steps the
     * send button has.
     */
    override fun setCopyButtonState(state: ProgressButton.State) =
        findViewById<ProgressButton>(R.id.copy_link_button).setState(state)

    /** Back to idle, the sending is over: its status line is cleared. */
    override fun setSendButtonState(state: ProgressButton.State) {
        findViewById<ProgressButton>(R.id.send_link_button).setState(state)
        if (state == ProgressButton.State.Idle) findViewById<TextView>(R.id.email_link_state).text = null
    }

    override fun showEmailLinkState(state: EmailLinkState) {
        // The when has no else, so every EmailLinkState needs a branch; a custom error shows its
        // own message as it is.
        findViewById<TextView>(R.id.email_link_state).text = when (state) {
            EmailLinkState.Sending -> getString(R.string.quick_import_link_sending)
            EmailLinkState.NetworkError -> getString(R.string.quick_import_link_network_error)
            EmailLinkState.TimeoutError -> getString(R.string.quick_import_link_timeout_error)
            EmailLinkState.UnknownError -> getString(R.string.quick_import_link_unknown_error)
            is EmailLinkState.CustomError -> state.errorMessage
        }
    }

    override fun showLinkCopiedMessage() {
        // The link is apiHost followed by DOWNLOAD_PATH, joined with nothing in between.
        val link = AppContext.instance.apiHost + DOWNLOAD_PATH
        // runCatching turns any failure of the clipboard call into a plain false instead of an
        // exception.
        val copied = runCatching {
            getSystemService(ClipboardManager::class.java)
                .setPrimaryClip(ClipData.newPlainText(getString(R.string.quick_import_download_link), link))
        }.isSuccess
        // Only a successful copy shows the toast; in both cases the presenter is told the outcome.
        if (copied) {
            Toast.makeText(this, R.string.quick_import_link_copied, Toast.LENGTH_SHORT).show()
            presenter.onDownloadLinkCopied()
        } else {
            presenter.onDownloadLinkNotCopied()
        }
    }

    override fun close() = finish()

    private companion object {
        /** The desktop app's download page on the backend's host. */
        const val DOWNLOAD_PATH = "download/desktop/"
    }
}
