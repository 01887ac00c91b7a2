/*
 * A WebView that turns on JavaScript and DOM storage as soon as it is built, and keeps the
 * integration it was made for.
 */
package com.selviren.mobile.sdk.core.webview

import android.annotation.SuppressLint
import android.content.Context
import android.webkit.WebView
import com.selviren.mobile.sdk.core.integration.Integration

/**
 * The WebView that hosts a component's web page; its pages need JavaScript and DOM storage.
 */
@SuppressLint("SetJavaScriptEnabled", "ViewConstructor")
internal class ExpressButtonWebView(context: Context, val integration: Integration?) : WebView(context) {

    init {
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
    }
}
