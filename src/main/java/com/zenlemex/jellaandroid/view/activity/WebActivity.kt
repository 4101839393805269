/*
 * Displays one web address, passed in through an intent extra, in a full-screen WebView.
 * JavaScript is enabled, the cache is bypassed and images load automatically.
 */
package com.zenlemex.jellaandroid.view.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import com.zenlemex.jellaandroid.R
import kotlinx.android.synthetic.main.activity_web.*

@SuppressLint("SetJavaScriptEnabled")
class WebActivity : BaseActivity() {

    // Set once in onCreate from the extra that createIntent puts in, so the activity must be
    // started through createIntent.
    private lateinit var webUrl: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        webUrl = intent.getStringExtra(EXTRA_WEB_URL)
        setContentView(R.layout.activity_web)

        webView.settings.javaScriptEnabled = true
        // LOAD_NO_CACHE makes every opening fetch the page from the network instead of reusing
        // stored copies.
        webView.settings.cacheMode = WebSettings.LOAD_NO_CACHE
        webView.settings.blockNetworkImage = false
        webView.settings.loadsImagesAutomatically = true
        webView.requestFocusFromTouch()
        // A WebChromeClient is set so the page's JavaScript dialogs and progress callbacks have a
        // handler.
        webView.webChromeClient = WebChromeClient()
        webView.scrollBarStyle = WebView.SCROLLBARS_OUTSIDE_OVERLAY

        webView.loadUrl(webUrl)
    }

    companion object {

        private const val EXTRA_WEB_URL = "EXTRA_WEB_URL"

        /**
         * This pairs with the key read in onCreate; the address is stored unchanged.
         */
        fun createIntent(context: Context, webUrl: String): Intent {
            val intent = Intent(context, WebActivity::class.java)
            intent.putExtra(EXTRA_WEB_URL, webUrl)
            return intent
        }
    }
}
