/*
 * Builds Snackbars in two looks, error and info, each with a fixed background tint and the shared
 * text colour. The caller still calls show on the returned bar. Colours are resolved through the
 * given context, while the view decides where the bar attaches.
 */
package com.server.auditor.ssh.client.utils

import android.content.Context
import android.view.View
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import com.google.android.material.snackbar.Snackbar
import com.server.auditor.ssh.client.R

object SnackBarHelper {

    fun createErrorSnackbar(context: Context, view: View, message: String, duration: Int): Snackbar =
        Snackbar.make(view, message, duration)
            .setBackgroundTint(ContextCompat.getColor(context, R.color.shared_snackbar_error))
            .setTextColor(ContextCompat.getColor(context, R.color.shared_snackbar_text))

    fun createInfoSnackbar(context: Context, view: View, message: String, duration: Int): Snackbar =
        Snackbar.make(view, message, duration)
            .setBackgroundTint(ContextCompat.getColor(context, R.color.shared_snackbar_info))
            .setTextColor(ContextCompat.getColor(context, R.color.shared_snackbar_text))

    /**
     * Resource-id form: the text is resolved first, then the bar takes the info look.
     */
    fun createSnackbar(context: Context, view: View, @StringRes message: Int, duration: Int): Snackbar =
        createInfoSnackbar(context, view, context.getString(message), duration)
}
