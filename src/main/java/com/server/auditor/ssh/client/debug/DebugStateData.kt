/*
 * Removes three debug-panel flags from the insensitive key-value store in a single editor.
 */
package com.server.auditor.ssh.client.debug

import com.server.auditor.ssh.client.app.AppSettings
import com.server.auditor.ssh.client.repository.ReviewDateStore

/**
 * Drops the flags the debug panel sets in the insensitive key-value store: was-shared, the last
 * review date and the add-to-snippets hint.
 */
fun clearDebugStateData() {
    // All three removals are collected on one editor and take effect together when apply is
    // called.
    AppSettings.getInstance().insensitiveKeyValueRepository.edit()
        .remove("was_data_shared")
        .remove(ReviewDateStore.KEY_LAST_REVIEW_DATE)
        .remove("was_add_to_snippets_hint_presented")
        .apply()
}
