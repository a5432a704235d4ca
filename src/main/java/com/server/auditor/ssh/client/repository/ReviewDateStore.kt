/*
 * Reads and writes one long under a fixed key on the given dispatcher, so callers suspend instead
 * of blocking on storage. The value read when nothing is stored is 0, which is also what
 * rememberDate writes when called with no argument.
 */
package com.server.auditor.ssh.client.repository

import com.server.auditor.ssh.client.app.InsensitiveKeyValueRepository
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext

/**
 * The date of the user's last review or survey answer, in millis; 0 when there was none.
 */
class ReviewDateStore(
    private val keyValueRepository: InsensitiveKeyValueRepository,
    private val dispatcher: CoroutineDispatcher
) {
    suspend fun getLastReviewDate(): Long = withContext(dispatcher) {
        keyValueRepository.getLong(KEY_LAST_REVIEW_DATE, 0L)
    }

    /** Without a date it goes back to "never reviewed". */
    suspend fun rememberDate(millis: Long = 0L) = withContext(dispatcher) {
        keyValueRepository.edit().putLong(KEY_LAST_REVIEW_DATE, millis).apply()
    }

    companion object {
        const val KEY_LAST_REVIEW_DATE = "last_review_date"
    }
}
