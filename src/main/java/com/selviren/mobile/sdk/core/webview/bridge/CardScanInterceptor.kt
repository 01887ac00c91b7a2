/*
 * Intercepts WebView resource requests aimed at a card-scanning bridge and answers them with JSON
 * built in the app instead of a network response. Both shouldInterceptRequest overloads go through
 * handleBridgeRequest. It needs the bridge marker in the URL and an https origin on an allowed
 * domain, then picks one of the two abstract handlers by path. Subclasses build their replies with
 * the two protected builders, which serialize a message through GsonHolder. Failures are logged
 * and sent to analytics, and a null result lets the request continue to the base client.
 */
package com.selviren.mobile.sdk.core.webview.bridge

import android.net.Uri
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import com.selviren.mobile.sdk.analytics.ErrorKeys
import com.selviren.mobile.sdk.core.log.Logger
import com.selviren.mobile.sdk.core.util.GsonHolder
import com.selviren.mobile.sdk.component.AnalyticsLogger
import com.selviren.mobile.sdk.component.Component
import com.selviren.mobile.sdk.core.communication.CardScanEnabledMessage
import com.selviren.mobile.sdk.core.communication.CardScanningMessage
import com.selviren.mobile.sdk.core.webview.client.WebViewClientAbstract

internal abstract class CardScanInterceptor(component: Component) : WebViewClientAbstract(component) {

    /**
     * Matching is by exact host or dot-separated suffix: pay.vendor.example passes through
     * vendor.example, while evilvendor.example matches nothing because it lacks the leading dot.
     */
    val allowedDomains = arrayOf("vendor.example", "vendor-net.example", "vendorcdn.example")

    abstract fun onScanCardNoAndExpiration(id: String?): WebResourceResponse?

    abstract fun onCardScanningEnabled(id: String?): WebResourceResponse?

    override fun shouldInterceptRequest(view: WebView?, url: String?): WebResourceResponse? {
        // This overload has no request object, so isValidOrigin rejects it and the request always
        // falls through to super.
        return handleBridgeRequest(url = url, request = null) ?: super.shouldInterceptRequest(view, url)
    }

    override fun shouldInterceptRequest(view: WebView?, request: WebResourceRequest?): WebResourceResponse? {
        val url = request?.url?.toString()
        return handleBridgeRequest(url = url, request = request) ?: super.shouldInterceptRequest(view, request)
    }

    private fun handleBridgeRequest(url: String?, request: WebResourceRequest?): WebResourceResponse? {
        return runCatching {
            // Any exception raised while parsing or inside a subclass handler ends up in getOrElse
            // below, which logs it and returns null.
            val urlObject = Uri.parse(url)
            // The bridge marker may appear anywhere in the URL string, not only in the host.
            return@runCatching if (url?.contains(BridgeConstants.BRIDGE_NAME) == true) {
                if (isValidOrigin(request, urlObject)) {
                    when {
                        // Path segments are checked in this order, so a URL holding both endpoint
                        // names goes to the scan handler, and a bridge URL with neither gets null
                        // and reaches super.
                        urlObject.pathSegments.contains(BridgeConstants.SCAN_CARD_PATH) -> {
                            // The id query parameter is passed on as is and is null when absent.
                            val id = urlObject.getQueryParameter(BridgeConstants.ID_PARAM)
                            onScanCardNoAndExpiration(id)
                        }
                        urlObject.pathSegments.contains(BridgeConstants.CARD_SCANNING_ENABLED_PATH) -> {
                            val id = urlObject.getQueryParameter(BridgeConstants.ID_PARAM)
                            onCardScanningEnabled(id)
                        }
                        else -> null
                    }
                } else null
            } else null
        }.getOrElse {
            val errorMessage = "Failed to parse url for pgw, exception: ${it.message}"
            Logger.logError(this, errorMessage)
            AnalyticsLogger.logEvent(
                    this,
                    AnalyticsLogger.createMessageEvent(
                            this,
                            ErrorKeys.failedToProcessCardScanning,
                            errorMessage
                    )
            )
            null
        }
    }

    private fun isValidOrigin(request: WebResourceRequest?, uri: Uri): Boolean {
        if (request == null) return false
        return runCatching {
            val origins = mutableListOf<String>()

            // The Referer is mandatory: if it cannot be parsed, has no host, or is not https,
            // validation fails.
            val refererOrigin =
                    runCatching { Uri.parse(request.requestHeaders[BridgeConstants.REFERER_HEADER]) }.getOrNull()
                            ?: return@runCatching false
            refererOrigin.host?.apply {
                if (!isHttpsUri(refererOrigin)) return@runCatching false
                origins.add(this)
            } ?: return@runCatching false

            // The origin query parameter is optional. When it cannot be parsed, sdkOrigin is null
            // and the Referer host alone decides; if it parses, it too must be https with a host.
            val sdkOrigin = runCatching {
                Uri.parse(uri.getQueryParameter(BridgeConstants.ORIGIN_PARAM))
            }.getOrNull()
            if (sdkOrigin != null) {
                sdkOrigin.host?.apply {
                    if (!isHttpsUri(sdkOrigin)) return@runCatching false
                    origins.add(this)
                } ?: return@runCatching false
            }

            // Guards against an empty list, for which all() below would return true.
            if (!origins.any()) {
                return@runCatching false
            }

            // Every collected host has to be an allowed domain or one of its subdomains
            origins.all { origin -> allowedDomains.any { origin == it || origin.endsWith(".$it") } }
        }.getOrElse {
            val errorMessage = "Failed to parse the origin url in pgw request, exception: ${it.message}"
            Logger.logError(this, errorMessage)
            AnalyticsLogger.logEvent(
                    this,
                    AnalyticsLogger.createMessageEvent(
                            this,
                            ErrorKeys.failedToParseOriginCardScanning,
                            errorMessage
                    )
            )
            false
        }
    }

    private fun isHttpsUri(uri: Uri?): Boolean {
        return uri?.scheme == BridgeConstants.HTTPS_SCHEME
    }

    protected fun createCardScanEnabledResponse(
        id: String?,
        isCardScanningEnabled: Boolean,
    ): WebResourceResponse? {

        // Stays null if building the message fails, so callers receive null rather than an
        // exception.
        var response: WebResourceResponse? = null

        try {
            val message =
                    CardScanEnabledMessage(id, isCardScanningEnabled)
            val jsonBody = GsonHolder.toJson(message)

            // byteInputStream encodes with UTF-8 by default, matching the encoding declared in the
            // response.
            val inputStream = jsonBody.byteInputStream()

            response = WebResourceResponse(
                "application/json",
                "utf-8",
                inputStream
            )
        } catch (t: Throwable) {
            val errorMessage = "Failed to create card scan enabled response, exception: ${t.message}"
            Logger.logError(this, errorMessage)
            AnalyticsLogger.logEvent(
                this,
                AnalyticsLogger.createMessageEvent(
                    this,
                    ErrorKeys.failedToCheckIfCardScanningIsSupported,
                    errorMessage
                )
            )
        }

        return response
    }

    protected fun createCardScanningResponse(
        id: String?,
        cardScanMessage: CardScanningMessage?
    ): WebResourceResponse? {

        // The request id is written into the supplied message, replacing any id it already had, so
        // the reply always echoes the id the page sent.
        cardScanMessage?.id = id
        var response: WebResourceResponse? = null

        try {
            // With no scan result, a message carrying only the id and null fields is sent, so the
            // page still gets an answer for that id.
            val message = cardScanMessage ?: CardScanningMessage(
                id = id,
                cancelled = null,
                cardNumber = null,
                month = null,
                year = null
            )
            val jsonBody = GsonHolder.toJson(message)

            val inputStream = jsonBody.byteInputStream()

            response = WebResourceResponse(
                "application/json",
                "utf-8",
                inputStream
            )
        } catch (t: Throwable) {
            val errorMessage = "Failed to create card scanning response, exception: ${t.message}"
            Logger.logError(this, errorMessage)
            AnalyticsLogger.logEvent(
                this,
                AnalyticsLogger.createMessageEvent(
                    this,
                    ErrorKeys.failedToProcessCardScanning,
                    errorMessage
                )
            )
        }

        return response

    }
}
