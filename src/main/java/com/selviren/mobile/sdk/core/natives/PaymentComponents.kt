package com.selviren.mobile.sdk.core.natives

import android.webkit.WebView
import com.selviren.mobile.sdk.api.payments.KlarnaPaymentViewCallback
import com.selviren.mobile.sdk.bridge.PaymentViewAbstraction
import java.lang.ref.WeakReference

/**
 * The payment view, its wrapper WebView and its merchant callbacks, as the bridge holds them.
 */
internal class PaymentComponents(
    val paymentView: WeakReference<PaymentViewAbstraction>,
    val webView: WeakReference<WebView>,
    val callbacks: Set<KlarnaPaymentViewCallback>?
)
