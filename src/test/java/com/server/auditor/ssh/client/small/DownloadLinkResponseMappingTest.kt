/*
 * Robolectric test of how the download-link repository maps HTTP answers to its result types. A
 * loopback HttpServer replies to every path with whatever Answer is current, and resultFor swaps
 * that answer, points the app's API host at the server and calls the repository with runBlocking.
 */
package com.server.auditor.ssh.client.small

import com.server.auditor.ssh.client.app.AppContext
import com.server.auditor.ssh.client.repository.SendDownloadLinkToEmailRepository
import com.server.auditor.ssh.client.repository.SendDownloadLinkToEmailRepository.DownloadLinkResult
import com.sun.net.httpserver.HttpServer
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.net.InetAddress
import java.net.InetSocketAddress

@RunWith(RobolectricTestRunner::class)
class DownloadLinkResponseMappingTest {

    /**
     * One canned reply: status code, body, and an optional Retry-After header.
     */
    private class Answer(val code: Int, val body: String = "", val retryAfter: String? = null)

    /**
     * Read by the handler on every request, so each call to resultFor decides the next reply.
     */
    private var answer = Answer(204)
    /**
     * Port 0 lets the system pick a free loopback port, which resultFor reads back from
     * server.address.
     */
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).apply {
        createContext("/") { exchange ->
            answer.retryAfter?.let { exchange.responseHeaders.set("Retry-After", it) }
            val bytes = answer.body.toByteArray()
            // A length of -1 sends no body; otherwise the exact byte count is declared before
            // writing.
            exchange.sendResponseHeaders(answer.code, if (bytes.isEmpty()) -1 else bytes.size.toLong())
            if (bytes.isNotEmpty()) exchange.responseBody.use { it.write(bytes) }
            exchange.close()
        }
        start()
    }

    /**
     * Stops the server with no grace delay after each test.
     */
    @After
    fun stop() = server.stop(0)

    private fun resultFor(answer: Answer): DownloadLinkResult {
        this.answer = answer
        AppContext.instance.setApiHost("http://127.0.0.1:${server.address.port}/")
        return runBlocking { SendDownloadLinkToEmailRepository().sendDownloadLinkToEmail() }
    }

    @Test
    fun eachAnswerMapsToItsResult() {
        assertEquals(DownloadLinkResult.Success, resultFor(Answer(204)))
        assertEquals(DownloadLinkResult.Failed("Bad address"), resultFor(Answer(400, """{"error":"Bad address"}""")))
        assertEquals(DownloadLinkResult.Unknown, resultFor(Answer(400, """{"detail":"Bad address"}""")))
        assertEquals(DownloadLinkResult.Failed("Sign in"), resultFor(Answer(401, """{"detail":"Sign in"}""")))
        assertEquals(DownloadLinkResult.Unknown, resultFor(Answer(401, "not json")))
        assertEquals(DownloadLinkResult.ThrottlingError(30), resultFor(Answer(429, retryAfter = "30")))
        assertEquals(DownloadLinkResult.ThrottlingError(-1), resultFor(Answer(429, retryAfter = "Wed, 21 Oct 2026 07:28:00 GMT")))
        assertEquals(DownloadLinkResult.Unknown, resultFor(Answer(429)))
        assertEquals(DownloadLinkResult.Unknown, resultFor(Answer(500, """{"error":"Broken"}""")))
    }

    @Test
    fun noClientWithoutAUsableApiHost() {
        // A host that cannot be parsed as a URL yields Unknown.
        AppContext.instance.setApiHost("not a url")
        assertEquals(DownloadLinkResult.Unknown, runBlocking { SendDownloadLinkToEmailRepository().sendDownloadLinkToEmail() })
    }
}
