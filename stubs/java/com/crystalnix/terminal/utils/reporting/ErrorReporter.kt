package com.crystalnix.terminal.utils.reporting

import android.util.Log

/**
 * Stands in for the terminal library's crash and error reporting service: it writes what it is
 * given to the device log.
 */
object ErrorReporter {

    private const val TAG = "ErrorReporter"

    @JvmStatic
    fun report(throwable: Throwable) {
        Log.e(TAG, throwable.toString(), throwable)
    }

    @JvmStatic
    fun log(message: String) {
        Log.e(TAG, message)
    }
}
