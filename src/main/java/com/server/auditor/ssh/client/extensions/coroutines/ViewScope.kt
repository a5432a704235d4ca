/*
 * Wraps lifecycleScope.launchWhenStarted so a fragment can start view work with one call. The
 * coroutine runs in the fragment's lifecycle scope, not its view's.
 */
package com.server.auditor.ssh.client.extensions.coroutines

import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.CoroutineScope

/**
 * Runs a view command on the main thread once the fragment is started, and holds it while the
 * fragment is stopped; it is dropped when the fragment is destroyed.
 */
fun Fragment.launchInViewScope(block: suspend CoroutineScope.() -> Unit) {
    lifecycleScope.launchWhenStarted(block)
}
