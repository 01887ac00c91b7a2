/*
 * Adds a weakly held bridge controller and context to the card scan interceptor. Each finished
 * page is passed to the controller. Subclasses call handleExternalUrl for URLs they send outside
 * the WebView.
 */
package com.selviren.mobile.sdk.core.webview.client

import android.content.Context
import android.webkit.WebView
import com.selviren.mobile.sdk.analytics.ErrorKeys
import com.selviren.mobile.sdk.androidutils.UrlResolver
import com.selviren.mobile.sdk.core.CommonSDKController
import com.selviren.mobile.sdk.core.util.PropertyDelegate
import com.selviren.mobile.sdk.core.webview.bridge.PaymentCardScanInterceptor

/**
 * A web view client bound to the bridge controller that answers the card scan bridge and hands
 * links it cannot load to other apps.
 */
internal abstract class WebViewClientCore(commonSDKController: CommonSDKController, context: Context) :
    PaymentCardScanInterceptor(commonSDKController, context) {

    val commonSDKController by PropertyDelegate(commonSDKController)
    private val context by PropertyDelegate(context)

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        // The base handling runs first, then the controller is told; a null view or a collected
        // controller skips that step.
        view?.let { commonSDKController?.handlePageFinished(it) }
    }

    /**
     * Opens the URL in the app that takes it, else loads its fallback URL in [view], else opens
     * the app market page of its package. False when none of these happened.
     */
    protected fun handleExternalUrl(view: WebView?, url: String?): Boolean {
        // Returns false when no context is live or the URL is null; otherwise the resolver's
        // answer decides.
        val context = context ?: return false
        return url != null && UrlResolver.openUrl(
            this, context, url, view = view,
            appNotFoundError = ErrorKeys.externalActivityNotFound,
            uriSyntaxError = ErrorKeys.externalAppUriSyntaxError
        )
    }
}
