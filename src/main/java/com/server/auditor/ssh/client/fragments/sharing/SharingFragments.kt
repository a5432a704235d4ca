/*
 * Two sharing screens, for snippets and for packages, built on one base class. The base wires
 * Share, Cancel and Back to abstract hooks, and each subclass forwards those hooks to its
 * presenter. The base also gives the presenter's view callbacks ways to show the count, list the
 * titles and finish. Each presenter is built from ids in the hosting activity's intent extras, so
 * the activity must be started with an Args bundle there. Finishing shares through a new
 * SharingHelper, shows how many items were shared and closes the whole activity.
 */
package com.server.auditor.ssh.client.fragments.sharing

import android.os.Bundle
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.models.PackageItem
import com.server.auditor.ssh.client.models.SnippetItem
import com.server.auditor.ssh.client.presenters.sharing.SharePackagesPresenter
import com.server.auditor.ssh.client.presenters.sharing.ShareSnippetsPresenter
import com.server.auditor.ssh.client.repository.SharingHelper
import com.server.auditor.ssh.client.utils.preferences.AppPreferences
import com.server.auditor.ssh.client.view.sharing.SharePackagesView
import com.server.auditor.ssh.client.view.sharing.ShareSnippetsView
import moxy.MvpAppCompatFragment
import moxy.ktx.moxyPresenter

/**
 * The sharing screen's parts common to snippets and packages: the count, the items, Share, Cancel
 * and Back. Sharing shows how many items were shared and closes the screen.
 */
abstract class SharingFragment : MvpAppCompatFragment(R.layout.share_items) {

    protected abstract fun onSharePressed()
    protected abstract fun onCancelPressed()
    protected abstract fun onBackPressed()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<View>(R.id.share_button).setOnClickListener { onSharePressed() }
        view.findViewById<View>(R.id.share_cancel).setOnClickListener { onCancelPressed() }
        // The callback is tied to the view's lifecycle, so it is removed with the view and added
        // again if the view is re-created. While it is enabled, it takes Back away from the
        // activity.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() = onBackPressed()
        })
    }

    protected fun showCount(count: Int) {
        requireView().findViewById<TextView>(R.id.share_count).text = getString(R.string.share_items_count, count)
    }

    protected fun showTitles(titles: List<String?>) {
        // Shows one title per line; a null title prints as "null".
        requireView().findViewById<TextView>(R.id.share_items).text = titles.joinToString("\n")
    }

    protected fun finishSharing(sharedCount: Int) {
        Toast.makeText(requireContext(), getString(R.string.share_items_done, sharedCount), Toast.LENGTH_SHORT).show()
        close()
    }

    /**
     * This is a getter, so each use builds a new SharingHelper over the app preferences.
     */
    protected val sharingHelper get() = SharingHelper(AppPreferences.getInstance())

    fun close() {
        // Ends the hosting activity, not only this fragment.
        requireActivity().finish()
    }
}

class ShareSnippetsFragment : SharingFragment(), ShareSnippetsView {

    private val presenter by moxyPresenter {
        // The ids are read from the activity's intent rather than from fragment arguments, and
        // only when the presenter is first created.
        ShareSnippetsPresenter(SnippetSharingArgs.fromBundle(requireActivity().intent.extras).snippetIds)
    }

    override fun onSharePressed() = presenter.onSharePressed()
    override fun onCancelPressed() = presenter.onCancelPressed()
    override fun onBackPressed() = presenter.onBackPressed()

    override fun showSnippetsCount(count: Int) = showCount(count)
    override fun showSnippetItems(snippets: List<SnippetItem>) = showTitles(snippets.map { it.title })
    /**
     * The share runs when the presenter calls this, and the count it returns is the number the
     * toast shows.
     */
    override fun showSharingSnippets(snippetIds: LongArray) = finishSharing(sharingHelper.shareSnippets(snippetIds))
}

class SharePackagesFragment : SharingFragment(), SharePackagesView {

    private val presenter by moxyPresenter {
        SharePackagesPresenter(PackageSharingArgs.fromBundle(requireActivity().intent.extras).packageIds)
    }

    override fun onSharePressed() = presenter.onSharePressed()
    override fun onCancelPressed() = presenter.onCancelPressed()
    override fun onBackPressed() = presenter.onBackPressed()

    override fun showPackagesCount(count: Int) = showCount(count)
    override fun showPackageItems(packages: List<PackageItem>) = showTitles(packages.map { it.label })
    /**
     * Same path for packages: the helper shares the ids the presenter hands over, and its count
     * goes to the toast.
     */
    override fun showSharingPackages(packageIds: LongArray) = finishSharing(sharingHelper.sharePackages(packageIds))
}
