package com.selviren.mobile.sdk.core.webview.payment

import com.selviren.mobile.sdk.component.Component
import com.selviren.mobile.sdk.core.webview.client.WebChromeClientBase

/**
 * Adds no behaviour of its own; all handling comes from WebChromeClientBase.
 */
internal class PaymentWebChromeClient(component: Component) : WebChromeClientBase(component)
