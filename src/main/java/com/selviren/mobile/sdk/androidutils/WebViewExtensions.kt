/*
 * Small WebView helpers: a null-or-blank check on the current URL and a debug-logged wrapper
 * around script evaluation.
 */
package com.selviren.mobile.sdk.androidutils

import android.webkit.ValueCallback
import android.webkit.WebView
import com.selviren.mobile.sdk.core.log.Logger

internal fun WebView.isUrlBlank(): Boolean {
    val url = url
    return url == null || url.isBlank()
}


private const val javascriptPrefix = "javascript:"

internal fun WebView.evaluateJavascript(
    script: String,
    valueCallback: ValueCallback<String>? = null,
) {
    Logger.logDebug(this, "WebView.evaluateJavascript(script, valueCallback)")

    // This resolves to WebView's own member method, because members take precedence over
    // extensions, so the wrapper does not recurse.
    evaluateJavascript(script, valueCallback)
}
