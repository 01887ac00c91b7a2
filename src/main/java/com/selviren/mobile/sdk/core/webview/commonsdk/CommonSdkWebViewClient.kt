/*
 * Web client for the common SDK WebView that passes the WebView to the controller after base
 * page-finished handling runs.
 */
package com.selviren.mobile.sdk.core.webview.commonsdk

import android.webkit.WebView
import com.selviren.mobile.sdk.core.CommonSDKController
import com.selviren.mobile.sdk.core.util.PropertyDelegate
import com.selviren.mobile.sdk.core.webview.client.WebViewClientAbstract

internal class CommonSdkWebViewClient(commonSDKController: CommonSDKController) :
    WebViewClientAbstract(commonSDKController) {

    val commonSDKController by PropertyDelegate(commonSDKController)

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        // The !! requires a non-null view, and the call is skipped if the delegate yields null.
        commonSDKController?.handlePageFinished(view!!)
    }
}
