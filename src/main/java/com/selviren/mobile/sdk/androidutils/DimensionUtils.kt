/*
 * Converts dp to pixels using the system display density and rounds to the nearest pixel; at
 * density 2.5, 3 dp becomes 7.5 and then 8.
 */
package com.selviren.mobile.sdk.androidutils

import android.content.res.Resources
import kotlin.math.roundToInt

internal object DimensionUtils {
    /** Density-independent pixels to pixels on this device's screen. */
    @JvmStatic
    fun dpToPx(dp: Int): Int = (dp * Resources.getSystem().displayMetrics.density).roundToInt()
}
