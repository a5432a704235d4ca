/*
 * exportKey starts on the main dispatcher and writes the public key's bytes to the picked URI on
 * ioDispatcher. It then returns to the main thread and calls exactly one of onSuccess or
 * onFailure.
 */
package com.server.auditor.ssh.client.keymanager.export

import android.content.ContentResolver
import android.net.Uri
import com.crystalnix.terminal.utils.reporting.ErrorReporter
import com.server.auditor.ssh.client.database.models.SshKeyDBModel
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Writes a key's public key line into the document the user picked, on ioDispatcher, and reports
 * the outcome on the main thread.
 */
class KeyFileExporter(
        private val ioDispatcher: CoroutineDispatcher,
        private val contentResolver: ContentResolver,
        private val errorReporter: ErrorReporter
) {

    interface ExportCallback {
        fun onSuccess()
        fun onFailure()
    }

    fun exportKey(model: SshKeyDBModel, uri: Uri, callback: ExportCallback) {
        CoroutineScope(Dispatchers.Main).launch {
            // Any exception is reported and turns into false, including the one that !! raises
            // when openOutputStream gives null. The caller then only sees onFailure.
            val written = withContext(ioDispatcher) {
                try {
                    contentResolver.openOutputStream(uri)!!.use {
                        // A null public key writes an empty document. toByteArray encodes the text
                        // as UTF-8, and use closes the stream even when the write throws.
                        it.write(model.publicKey.orEmpty().toByteArray())
                    }
                    true
                } catch (e: Exception) {
                    errorReporter.report(e)
                    false
                }
            }
            if (written) callback.onSuccess() else callback.onFailure()
        }
    }
}
