/*
 * Tells callers where the bundled payments wrapper page lives, after first checking that the asset
 * exists.
 */
package com.selviren.mobile.sdk.core.io.assets.manager.wrapper.web

import com.selviren.mobile.sdk.api.KlarnaMobileSDKCommon

/**
 * The payments wrapper page the payment view loads, bundled as an asset of the library.
 */
internal object WrapperWebViewAssets {
    const val WRAPPER_ASSET = "selviren-payments-wrapper.html"

    /**
     * The page's file path, or null when the app holds no such asset.
     */
    fun getWrapperPath(): String? = KlarnaMobileSDKCommon.application?.assets?.list("")
        ?.takeIf { WRAPPER_ASSET in it }
        ?.let { "/android_asset/$WRAPPER_ASSET" }
}
