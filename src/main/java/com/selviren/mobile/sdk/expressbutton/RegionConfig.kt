package com.selviren.mobile.sdk.expressbutton

import com.selviren.mobile.sdk.api.KlarnaRegion

/**
 * Holds the default region and locale.
 */
object RegionConfig {

    /**
     * The Klarna region, [KlarnaRegion.NA].
     */
    val region: KlarnaRegion = KlarnaRegion.NA

    /**
     * The default locale to use when none is specified.
     */
    internal const val DEFAULT_LOCALE = "en-US"
}
