/*
 * Drives a screen for sharing the packages whose ids it is given. On first attach it may show how
 * many were picked, then asks the interactor to load their items, which come back through the
 * listener callback and go to the view. Back and cancel both end sharing and close the view, while
 * share passes the ids on.
 */
package com.server.auditor.ssh.client.presenters.sharing

import com.server.auditor.ssh.client.app.AppServices
import com.server.auditor.ssh.client.interactors.sharing.PackageSharingInteractor
import com.server.auditor.ssh.client.models.PackageItem
import com.server.auditor.ssh.client.repository.SharingHelper
import com.server.auditor.ssh.client.utils.preferences.AppPreferences
import com.server.auditor.ssh.client.view.sharing.SharePackagesView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import moxy.MvpPresenter
import moxy.presenterScope

class SharePackagesPresenter(private val packageIds: LongArray) : MvpPresenter<SharePackagesView>(),
    PackageSharingInteractor.Listener {

    companion object

    /**
     * Gets this presenter as its listener, so the loaded items come back through
     * onPackageItemsListReady.
     */
    private val packageSharingInteractor =
        PackageSharingInteractor(AppServices.getInstance().packageDBRepository, Dispatchers.IO, this)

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
            viewState.showSharingPackages(packageIds)
        }
    }

    override fun onPackageItemsListReady(packages: List<PackageItem>) {
        presenterScope.launch {
            viewState.showPackageItems(packages)
        }
    }

    override fun onFirstViewAttach() {
        presenterScope.launch {
            // A count is shown only for several ids: three ids show 3, and a single id shows none.
            if(packageIds.size > 1) {
                viewState.showPackagesCount(packageIds.size)
            }
            packageSharingInteractor.loadPackageItems(packageIds)
        }
    }
}
