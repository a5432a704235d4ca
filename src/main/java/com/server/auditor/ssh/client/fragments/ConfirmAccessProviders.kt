/*
 * Function objects that give the sheet fragment as the owner of its view model and read that
 * owner's ViewModelStore, plus the sheet's bottom-sheet dialog type.
 */
package com.server.auditor.ssh.client.fragments

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import com.google.android.material.bottomsheet.BottomSheetDialog

/** The fragment that owns the sheet's view model: the sheet itself. */
class ParentFragmentProvider(private val fragment: Fragment) : () -> ViewModelStoreOwner {
    override fun invoke(): ViewModelStoreOwner = fragment
}

class ViewModelStoreProvider(private val ownerProvider: ParentFragmentProvider) : () -> ViewModelStore {
    /**
     * The owner is asked again on each call, so this reads the fragment's store as it is at that
     * moment.
     */
    override fun invoke(): ViewModelStore = ownerProvider().viewModelStore
}

/** The confirm-access sheet's dialog. */
class ConfirmAccessDialog(context: Context, theme: Int) : BottomSheetDialog(context, theme)
