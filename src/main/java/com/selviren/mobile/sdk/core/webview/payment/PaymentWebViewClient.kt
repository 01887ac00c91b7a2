package com.selviren.mobile.sdk.core.webview.payment

import com.selviren.mobile.sdk.component.Component
import com.selviren.mobile.sdk.core.webview.client.WebViewClientBase

/**
 * Adds no behaviour of its own; all handling comes from WebViewClientBase.
 */
internal class PaymentWebViewClient(component: Component) : WebViewClientBase(component)
