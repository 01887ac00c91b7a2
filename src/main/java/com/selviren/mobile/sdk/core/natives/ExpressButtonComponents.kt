package com.selviren.mobile.sdk.core.natives

import android.webkit.WebView
import com.selviren.mobile.sdk.api.expressbutton.KlarnaExpressButton
import java.lang.ref.WeakReference

/**
 * The express button and its WebView, as the bridge holds them.
 */
internal class ExpressButtonComponents(
    val expressButton: WeakReference<KlarnaExpressButton>,
    val webView: WeakReference<WebView?>
)
