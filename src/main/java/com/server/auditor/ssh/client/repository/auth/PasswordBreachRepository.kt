/*
 * Hashes the password with SHA-1 into 40 upper-case hex digits and sends the first five to range.
 * It then looks for the remaining 35 among the returned suffixes. An IOException yields ERROR
 * rather than a guess either way.
 */
package com.server.auditor.ssh.client.repository.auth

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.IOException
import java.security.MessageDigest

/**
 * The breach-check service's one call: the SHA-1 hash suffixes (upper-case hex, after the first
 * five digits) of the breached passwords whose hash starts with [hashPrefix].
 */
interface BreachCheckApi {
    @Throws(IOException::class)
    fun range(hashPrefix: String): List<String>
}

/**
 * Tells whether a password appeared in a known data breach. Only the first five hex digits of
 * the password's SHA-1 hash leave the device; the rest is compared here.
 */
class PasswordBreachRepository(private val api: BreachCheckApi = BreachCheckServiceClient()) {

    enum class Result { FOUND, NOT_FOUND, ERROR }

    suspend fun check(password: ByteArray): Result = withContext(Dispatchers.IO) {
        val hash = MessageDigest.getInstance("SHA-1").digest(password)
            .joinToString("") { "%02X".format(it) }
        try {
            if (api.range(hash.substring(0, 5)).contains(hash.substring(5))) Result.FOUND else Result.NOT_FOUND
        } catch (e: IOException) {
            Result.ERROR
        }
    }
}
