package com.server.auditor.ssh.client.view.sharing

import com.server.auditor.ssh.client.models.PackageItem
import com.server.auditor.ssh.client.models.SnippetItem
import moxy.MvpView
import moxy.viewstate.MvpViewState
import moxy.viewstate.ViewCommand
import moxy.viewstate.strategy.AddToEndSingleTagStrategy
import moxy.viewstate.strategy.OneExecutionStateStrategy
import moxy.viewstate.strategy.StateStrategy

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
 * Moxy view state base: a command's tag is its method name; shown items stay for a view that
 * attaches later (AddToEndSingle), sharing and closing run once.
 */
abstract class SharingViewState<V : MvpView> : MvpViewState<V>() {

    protected fun apply(tag: String, strategy: Class<out StateStrategy>, block: (V) -> Unit) {
        val command = object : ViewCommand<V>(tag, strategy) {
            override fun apply(view: V) = block(view)
        }
        viewCommands.beforeApply(command)
        if (hasNotView()) return
        views.forEach(block)
        viewCommands.afterApply(command)
    }

    protected fun single(tag: String, block: (V) -> Unit) = apply(tag, AddToEndSingleTagStrategy::class.java, block)

    protected fun once(tag: String, block: (V) -> Unit) = apply(tag, OneExecutionStateStrategy::class.java, block)
}

class ShareSnippetsViewState : SharingViewState<ShareSnippetsView>(), ShareSnippetsView {
    override fun showSnippetsCount(count: Int) = single("showSnippetsCount") { it.showSnippetsCount(count) }
    override fun showSnippetItems(snippets: List<SnippetItem>) = single("showSnippetItems") { it.showSnippetItems(snippets) }
    override fun showSharingSnippets(snippetIds: LongArray) = once("showSharingSnippets") { it.showSharingSnippets(snippetIds) }
    override fun close() = once("close") { it.close() }
}

class SharePackagesViewState : SharingViewState<SharePackagesView>(), SharePackagesView {
    override fun showPackagesCount(count: Int) = single("showPackagesCount") { it.showPackagesCount(count) }
    override fun showPackageItems(packages: List<PackageItem>) = single("showPackageItems") { it.showPackageItems(packages) }
    override fun showSharingPackages(packageIds: LongArray) = once("showSharingPackages") { it.showSharingPackages(packageIds) }
    override fun close() = once("close") { it.close() }
}
