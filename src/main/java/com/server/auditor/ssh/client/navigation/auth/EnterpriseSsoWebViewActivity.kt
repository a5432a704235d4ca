/*
 * A WebView built in code loads the URL from the extras, and its client watches every navigation.
 * The first navigation carrying the token ends the screen with that token.
 */
package com.server.auditor.ssh.client.navigation.auth

import android.content.Intent
import android.os.Bundle
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity

/**
 * Shows the enterprise single-sign-on page ("auth_url"). The page's redirect carrying "one_token"
 * ends it with RESULT_OK and that token; a page that fails to load ends it with the WebViewClient
 * error code ("web_client_error_result_code"); Back cancels.
 */
class EnterpriseSsoWebViewActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val webView = WebView(this)
        setContentView(webView)
        webView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                // Navigations without one_token return false, so the WebView loads them as usual.
                // For a URL whose query has one_token=abc, the result holds "abc" and the load is
                // stopped.
                val token = request.url.getQueryParameter("one_token") ?: return false
                setResult(RESULT_OK, Intent().putExtra("one_token", token))
                finish()
                return true
            }

            override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
                // Errors in images, scripts and other sub-resources are ignored. The result is
                // RESULT_CANCELED, as it is for Back, so a caller tells the two apart by the
                // error-code extra.
                if (request.isForMainFrame) {
                    setResult(RESULT_CANCELED, Intent().putExtra("web_client_error_result_code", error.errorCode))
                    finish()
                }
            }
        }
        webView.loadUrl(intent.getStringExtra("auth_url").orEmpty())
    }
}
