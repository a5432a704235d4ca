/*
 * Drives a screen for sharing the snippets whose ids it is given. On first attach it may show how
 * many were picked, then asks the interactor to load their items, which come back through the
 * listener callback and go to the view. Back and cancel both end sharing and close the view, while
 * share passes the ids on.
 */
package com.server.auditor.ssh.client.presenters.sharing

import com.server.auditor.ssh.client.app.AppServices
import com.server.auditor.ssh.client.interactors.sharing.SnippetSharingInteractor
import com.server.auditor.ssh.client.models.SnippetItem
import com.server.auditor.ssh.client.repository.SharingHelper
import com.server.auditor.ssh.client.utils.preferences.AppPreferences
import com.server.auditor.ssh.client.view.sharing.ShareSnippetsView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import moxy.MvpPresenter
import moxy.presenterScope

class ShareSnippetsPresenter(private val snippetIds: LongArray) : MvpPresenter<ShareSnippetsView>(),
    SnippetSharingInteractor.Listener {

    /**
     * Gets this presenter as its listener, so the loaded items come back through
     * onSnippetItemsListReady.
     */
    private val snippetSharingInteractor =
        SnippetSharingInteractor(AppServices.getInstance().snippetDBAdapter, Dispatchers.IO, this)

    private val sharingHelper = SharingHelper(AppPreferences.getInstance())

    fun onBackPressed() {
        presenterScope.launch {
            sharingHelper.cancelSharing()
            viewState.close()
        }
    }

    fun onCancelPressed() {
        presenterScope.launch {
            sharingHelper.cancelSharing()
            viewState.close()
        }
    }

    fun onSharePressed() {
        presenterScope.launch {
            viewState.showSharingSnippets(snippetIds)
        }
    }

    override fun onSnippetItemsListReady(snippets: List<SnippetItem>) {
        presenterScope.launch {
            viewState.showSnippetItems(snippets)
        }
    }

    override fun onFirstViewAttach() {
        presenterScope.launch {
            // A count is shown only for several ids: two ids show 2, and a single id shows none.
            if(snippetIds.size > 1) {
                viewState.showSnippetsCount(snippetIds.size)
            }
            snippetSharingInteractor.loadSnippetItems(snippetIds)
        }
    }
}
