/*
 * A WebChromeClient with no overrides that takes part in the component tree and holds its parent
 * only weakly.
 */
package com.selviren.mobile.sdk.core.webview.client

import android.webkit.WebChromeClient
import com.selviren.mobile.sdk.component.Component
import com.selviren.mobile.sdk.core.util.PropertyDelegate

/**
 * The chrome client of the SDK's web views, a component of its owner.
 */
internal open class WebChromeClientBase(parentComponent: Component?) : WebChromeClient(), Component {
    override var parentComponent: Component? by PropertyDelegate(parentComponent)
}
