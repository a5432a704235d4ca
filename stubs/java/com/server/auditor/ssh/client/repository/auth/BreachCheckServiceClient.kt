// Stands in for the breached-password service (a "range" API: given the first five hex digits of a
// password's SHA-1 hash, it lists the hash suffixes of the breached passwords that start with
// them). It holds the hashes of a short list of passwords known from breaches.
package com.server.auditor.ssh.client.repository.auth

import java.security.MessageDigest

class BreachCheckServiceClient : BreachCheckApi {

    companion object {
        private val breachedHashes: List<String> = listOf(
            "123456", "123456789", "12345678", "password", "qwerty", "111111", "iloveyou",
            "admin", "welcome", "letmein", "monkey", "dragon", "Password1", "P@ssw0rd"
        ).map { sha1(it) }

        private fun sha1(password: String) = MessageDigest.getInstance("SHA-1")
            .digest(password.toByteArray(Charsets.UTF_8))
            .joinToString("") { "%02X".format(it) }
    }

    override fun range(hashPrefix: String): List<String> =
        breachedHashes.filter { it.startsWith(hashPrefix.uppercase()) }.map { it.substring(5) }
}
