/*
 * Manages one fullscreen page per delegate instance. The first fullscreenLoadUrl builds a WebView
 * and a fullscreen Dialog around it and registers the WebView with the controller; later loads
 * reuse both. fullscreenShow shows that Dialog. The WebView and Dialog are kept in fields between
 * messages, so showing only works after a load. Failures are logged as analytics events and never
 * thrown.
 */
package com.selviren.mobile.sdk.core.natives.delegates

import android.app.Dialog
import android.webkit.WebView
import com.selviren.mobile.sdk.analytics.ErrorKeys
import com.selviren.mobile.sdk.component.createMessageEvent
import com.selviren.mobile.sdk.component.logEvent
import com.selviren.mobile.sdk.core.CommonSDKController
import com.selviren.mobile.sdk.core.communication.WebViewMessage
import com.selviren.mobile.sdk.core.natives.ExpressButtonComponents
import com.selviren.mobile.sdk.core.webview.ExpressButtonWebView

/**
 * Loads a page in a fullscreen WebView dialog ("fullscreenLoadUrl") and shows it ("fullscreenShow").
 */
internal class SeparateFullscreenDelegate : NativeFunctionsDelegate {
    private var webView: WebView? = null
    private var dialog: Dialog? = null

    override fun canHandleMessage(message: WebViewMessage) =
        message.action == "fullscreenLoadUrl" || message.action == "fullscreenShow"

    override fun handleMessage(message: WebViewMessage, controller: CommonSDKController) {
        // Any action other than fullscreenLoadUrl is treated as fullscreenShow.
        if (message.action == "fullscreenLoadUrl") loadUrl(message.params["url"], controller) else show(controller)
    }

    private fun loadUrl(url: String?, controller: CommonSDKController) {
        // The dialog is made in the express button's context (its Activity) on the first load.
        val context = (controller.components as? ExpressButtonComponents)?.expressButton?.get()?.context
        // Without a URL or a live express button, nothing is created and an error event is logged.
        if (url == null || context == null) {
            return controller.logError(ErrorKeys.failedToLoadSeparateFullscreenUrl, "No URL or no context for the fullscreen page.")
        }
        // Built only on the first successful load. Later URLs load into the same WebView and
        // Dialog, whatever context they come from.
        val webView = webView ?: ExpressButtonWebView(context, controller.optionsController?.integration).also {
            controller.registerWebView(it, null)
            dialog = Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen).apply { setContentView(it) }
            webView = it
        }
        webView.loadUrl(url)
    }

    private fun show(controller: CommonSDKController) {
        val dialog = dialog
        // Showing before any load, or while the dialog is already shown, logs its own error and
        // leaves the dialog as it is.
        when {
            dialog == null -> controller.logError(ErrorKeys.failedToShowSeparateFullscreen, "No fullscreen page was loaded.")
            dialog.isShowing -> controller.logError(ErrorKeys.tryingToShowSeparateFullscreenTwice, "The fullscreen page is already shown.")
            else -> dialog.show()
        }
    }

    private fun CommonSDKController.logError(name: String, message: String) = logEvent(createMessageEvent(name, message))
}
