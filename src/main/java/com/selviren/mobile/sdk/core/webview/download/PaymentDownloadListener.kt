/*
 * Turns WebView downloads into open-URL requests: the download's URL and MIME type go to
 * UrlResolver, with this listener as the reporting component.
 */
package com.selviren.mobile.sdk.core.webview.download

import android.webkit.DownloadListener
import android.webkit.WebView
import com.selviren.mobile.sdk.analytics.ErrorKeys
import com.selviren.mobile.sdk.androidutils.UrlResolver
import com.selviren.mobile.sdk.component.Component
import com.selviren.mobile.sdk.core.util.PropertyDelegate

/**
 * Hands a download started in a payment web view to an app that opens its type. With
 * loadFallbackInWebView, a browser_fallback_url of the link is loaded in the web view instead
 * when no app takes it.
 */
internal class PaymentDownloadListener(
    parentComponent: Component?,
    webView: WebView,
    private val loadFallbackInWebView: Boolean
) : DownloadListener, Component {

    override var parentComponent: Component? by PropertyDelegate(parentComponent)
    private val webView by PropertyDelegate(webView)

    override fun onDownloadStart(url: String?, userAgent: String?, contentDisposition: String?, mimetype: String?, contentLength: Long) {
        // The WebView is held weakly, so once it is gone, or when the URL is null, the download is
        // ignored.
        val webView = webView ?: return
        url ?: return
        // The MIME type lets the resolver pick an app for the file type. The WebView is passed
        // only when fallback loading is on.
        UrlResolver.openUrl(
            this, webView.context, url, mimetype, if (loadFallbackInWebView) webView else null,
            ErrorKeys.externalActivityNotFound, ErrorKeys.externalAppUriSyntaxError
        )
    }
}
