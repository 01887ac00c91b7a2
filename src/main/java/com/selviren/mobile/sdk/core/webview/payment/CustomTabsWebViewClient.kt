/*
 * Decides which URLs the payment WebView loads itself and which it sends elsewhere. File URIs stay
 * in the WebView, and other non-web schemes are logged and passed to handleExternalUrl. Valid web
 * URLs open in Custom Tabs through the controller when an Activity can be found. Both
 * shouldOverrideUrlLoading overloads reduce to the URL string and share handleUrlLoading.
 */
package com.selviren.mobile.sdk.core.webview.payment

import android.app.Activity
import android.content.ContextWrapper
import android.util.Patterns
import android.webkit.WebResourceRequest
import android.webkit.WebView
import com.selviren.mobile.sdk.analytics.ErrorKeys
import com.selviren.mobile.sdk.core.CommonSDKController
import com.selviren.mobile.sdk.core.log.Logger
import com.selviren.mobile.sdk.bridge.PaymentViewAbstraction
import com.selviren.mobile.sdk.component.AnalyticsLogger
import com.selviren.mobile.sdk.core.webview.client.WebViewClientCore

internal class CustomTabsWebViewClient(commonSDKController: CommonSDKController, private val paymentView: PaymentViewAbstraction) :
    WebViewClientCore(commonSDKController, paymentView.context) {

    /**
     * Returns true when the URL was handled outside this WebView so it must not load it; false
     * lets the WebView load it.
     */
    private fun handleUrlLoading(view: WebView?, url: String?): Boolean {
        // The checks use contains, so the scheme text may appear anywhere in the URL.
        if (url?.contains("http://") != true && url?.contains("https://") != true) {
            // Let the WebView load file URIs itself
            if (url?.contains("file://") == true) {
                return false
            }
            val errorMessage = "Failed to verify the provided url that was loaded in PaymentsWebView with Patterns.WEB_URL.matcher()"
            AnalyticsLogger.logEvent(
                    this,
                    AnalyticsLogger.createMessageEvent(
                            this,
                            ErrorKeys.failedToVerifyUrlForInternalBrowser,
                            errorMessage
                    )
                            .addPaymentView(paymentView)
                            .addExtras(mapOf("url" to (url ?: "not-available")))

            )
            return handleExternalUrl(view, url)
        }
        // A URL that fails Patterns.WEB_URL, or any failure below, falls through to false and the
        // WebView loads it itself.
        if (Patterns.WEB_URL.matcher(url).matches()) {
            try {
                paymentView.context?.let { paymentViewContext ->
                    var activity: Activity? = null
                    var context = paymentViewContext

                    // The payment view's context may be a wrapper, such as a theme wrapper around
                    // the Activity, so the loop unwraps baseContext until it reaches an Activity.
                    while (context is ContextWrapper) {
                        if (context is Activity) {
                            activity = context
                            break
                        }
                        // A wrapper whose baseContext is itself would loop forever, so the search
                        // stops there.
                        context = if (context == context.baseContext) {
                            break
                        } else {
                            context.baseContext
                        }
                    }

                    if (activity != null) {
                        // Returns what the controller reports, and false if the controller is
                        // null.
                        return commonSDKController?.openCustomTabs(activity, url) == true
                    }
                }
            } catch (t: Throwable) {
                Logger.logError(this, "Failed to load custom tabs intent for url $url, exception: ${t.message}")
            }
        }
        return false
    }

    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        return handleUrlLoading(view, request?.url?.toString())
    }

    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        return handleUrlLoading(view, url)
    }
}
