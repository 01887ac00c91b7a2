/*
 * Lets subclasses be both WebViewClients and components, with the parent held weakly so a client
 * never keeps its owner alive.
 */
package com.selviren.mobile.sdk.core.webview.client

import android.webkit.WebViewClient
import com.selviren.mobile.sdk.component.Component
import com.selviren.mobile.sdk.core.util.PropertyDelegate

/**
 * Root of the SDK's web view clients: a WebViewClient that is a component of its owner.
 */
internal abstract class WebViewClientAbstract(parentComponent: Component?) : WebViewClient(), Component {
    override var parentComponent: Component? by PropertyDelegate(parentComponent)
}
