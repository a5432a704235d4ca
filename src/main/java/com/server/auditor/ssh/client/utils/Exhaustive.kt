package com.server.auditor.ssh.client.utils

/**
 * Makes a `when` statement an expression, so the compiler asks for every case.
 */
val <T> T.exhaustive: T
    get() = this
