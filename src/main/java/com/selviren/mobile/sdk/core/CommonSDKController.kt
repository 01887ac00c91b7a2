/*
 * Routes bridge messages in both directions on the main thread. A page's postMessage arrives on a
 * thread owned by the WebView, is parsed into a WebViewMessage and posted to mainHandler.
 * handleMessage then gives it to the first matching delegate when the receiver is Native, or
 * evaluates it in every registered web view. Delegates and web views must be registered before
 * messages arrive, because nothing is queued for ones added later.
 */
package com.selviren.mobile.sdk.core

import android.annotation.SuppressLint
import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.WebView
import com.selviren.mobile.sdk.component.Component
import com.selviren.mobile.sdk.core.communication.WebViewMessage
import com.selviren.mobile.sdk.core.log.logError
import com.selviren.mobile.sdk.core.log.logWarning
import com.selviren.mobile.sdk.core.natives.delegates.NativeFunctionsDelegate
import com.selviren.mobile.sdk.core.util.GsonHolder
import com.selviren.mobile.sdk.core.util.PropertyDelegate
import com.selviren.mobile.sdk.payments.controller.PaymentViewController

/**
 * The message bridge of a component: messages for native code go to the registered delegates,
 * all others to the registered web views. A page posts its messages through the JavaScript
 * interface [JS_INTERFACE] (postMessage(json)) and receives messages in window.[JS_RECEIVER](json).
 */
internal class CommonSDKController(parentComponent: Component?) : Component {
    override var parentComponent: Component? by PropertyDelegate(parentComponent)

    /**
     * Searched in registration order, so an earlier delegate that accepts an action shadows later
     * ones for that action.
     */
    private val delegates = mutableListOf<NativeFunctionsDelegate>()
    private val webViews = mutableListOf<WebView>()
    /**
     * Bound to the main looper, so posted work runs on the UI thread that WebView calls need.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    /** What the component hands its delegates: its views and callbacks. */
    var components: Any? = null
        private set

    var returnURL: String? = null
        private set

    fun register(delegate: NativeFunctionsDelegate) {
        delegates.add(delegate)
    }

    fun setComponents(components: Any?) {
        this.components = components
    }

    fun initialize() = Unit

    @SuppressLint("JavascriptInterface", "AddJavascriptInterface")
    fun registerWebView(webView: WebView, category: String?) {
        webViews.add(webView)
        // Needed both for the page to call the interface and for evaluateJavascript to run
        // scripts.
        webView.settings.javaScriptEnabled = true
        // Each view gets its own bridge object, which the page reaches as
        // window.SelvirenNativeBridge.
        webView.addJavascriptInterface(JavascriptBridge(), JS_INTERFACE)
    }

    fun handleMessage(message: WebViewMessage) {
        if (message.receiver == NATIVE) {
            val delegate = delegates.firstOrNull { it.canHandleMessage(message) }
            if (delegate == null) {
                logWarning("No delegate handles ${message.action}")
                return
            }
            delegate.handleMessage(message, this)
            return
        }
        // Serialized twice: the second pass turns the JSON text into a quoted, escaped string
        // literal, so the receiver gets a string it must parse itself. The guard skips pages that
        // define no receiver.
        val script = "window.$JS_RECEIVER && window.$JS_RECEIVER(${GsonHolder.toJson(GsonHolder.toJson(message))});"
        mainHandler.post { webViews.forEach { it.evaluateJavascript(script, null) } }
    }

    /**
     * The page in [webView] has loaded: the view shows it, and a payment view's wrapper is loaded.
     */
    fun handlePageFinished(webView: WebView) {
        // Only a PaymentViewController parent is marked loaded; for any other parent the view is
        // just shown.
        webView.visibility = View.VISIBLE
        (parentComponent as? PaymentViewController)?.isLoaded = true
    }

    /**
     * Opens the URL in a Custom Tab from the component's Activity; false when it could not.
     */
    fun openCustomTabs(context: Context, url: String) = sandboxBrowserController?.openCustomTabs(context, url) == true

    /**
     * Keeps a return URL that has a scheme; any other is the returned error.
     */
    fun validateReturnUrl(url: String): Throwable? {
        if (Uri.parse(url).scheme.isNullOrEmpty()) return IllegalArgumentException("Invalid return URL: $url")
        returnURL = url
        return null
    }

    private inner class JavascriptBridge {
        @JavascriptInterface
        fun postMessage(json: String) {
            // Malformed JSON is logged and dropped, and the page gets no reply.
            val message = runCatching { GsonHolder.gson.fromJson(json, WebViewMessage::class.java) }
                .onFailure { logError("Invalid bridge message: ${it.message}") }.getOrNull() ?: return
            mainHandler.post { handleMessage(message) }
        }
    }

    companion object {
        const val NATIVE = "Native"
        const val JS_INTERFACE = "SelvirenNativeBridge"
        const val JS_RECEIVER = "selvirenReceiveMessage"
    }
}
