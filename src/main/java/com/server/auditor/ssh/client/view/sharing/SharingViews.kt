/*
 * Declares the views of the snippet-sharing and package-sharing screens, and the view states that
 * stand between them and their presenters. Each view state forwards a call to the attached view
 * through CommandViewState, keyed by the method's name. Counts and item lists go through single,
 * while handing over the selected IDs and closing go through once.
 */
package com.server.auditor.ssh.client.view.sharing

import com.server.auditor.ssh.client.models.PackageItem
import com.server.auditor.ssh.client.models.SnippetItem
import com.server.auditor.ssh.client.view.CommandViewState
import moxy.MvpView

interface ShareSnippetsView : MvpView {
    fun showSnippetsCount(count: Int)
    fun showSnippetItems(snippets: List<SnippetItem>)
    fun showSharingSnippets(snippetIds: LongArray)
    fun close()
}

interface SharePackagesView : MvpView {
    fun showPackagesCount(count: Int)
    fun showPackageItems(packages: List<PackageItem>)
    fun showSharingPackages(packageIds: LongArray)
    fun close()
}

/**
 * Kotlin requires every ShareSnippetsView method to be overridden here, so adding one to the
 * interface breaks the build until a forwarding override is added; the same holds for
 * SharePackagesViewState.
 */
class ShareSnippetsViewState : CommandViewState<ShareSnippetsView>(), ShareSnippetsView {
    override fun showSnippetsCount(count: Int) = single("showSnippetsCount") { it.showSnippetsCount(count) }
    override fun showSnippetItems(snippets: List<SnippetItem>) = single("showSnippetItems") { it.showSnippetItems(snippets) }
    override fun showSharingSnippets(snippetIds: LongArray) = once("showSharingSnippets") { it.showSharingSnippets(snippetIds) }
    override fun close() = once("close") { it.close() }
}

class SharePackagesViewState : CommandViewState<SharePackagesView>(), SharePackagesView {
    override fun showPackagesCount(count: Int) = single("showPackagesCount") { it.showPackagesCount(count) }
    override fun showPackageItems(packages: List<PackageItem>) = single("showPackageItems") { it.showPackageItems(packages) }
    override fun showSharingPackages(packageIds: LongArray) = once("showSharingPackages") { it.showSharingPackages(packageIds) }
    override fun close() = once("close") { it.close() }
}
