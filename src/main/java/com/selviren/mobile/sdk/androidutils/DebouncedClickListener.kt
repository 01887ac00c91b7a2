package com.selviren.mobile.sdk.androidutils

import android.view.View
import com.selviren.mobile.sdk.core.util.TimeProvider

/**
 * A simple [View.OnClickListener] that ignores clicks coming too fast one after another.
 */
internal class DebouncedClickListener(
    private val thresholdMillis: Long = DEFAULT_THRESHOLD_MILLIS,
    val action: ((view: View?) -> Unit),
) : View.OnClickListener {

    /**
     * Time of the last click
     */
    private var lastClickTime: Long = 0

    /**
     * Call [action] if click happens after the threshold, in respect to the last click.
     * If click happens, and it is not after the threshold constrain, then do nothing.
     * NOTE: [action] passes the current View as parameter.
     */
    override fun onClick(v: View?) {
        val now = TimeProvider.currentTimeMillis()
        // The test is strict, so a click exactly thresholdMillis after the last one is dropped.
        if ((now - lastClickTime) > thresholdMillis) action(v)
        // The time is updated on every click, including ignored ones. With a 250 ms threshold,
        // taps 200 ms apart fire only the first action.
        lastClickTime = TimeProvider.currentTimeMillis()
    }

    companion object {

        /**
         * The default threshold for valid clicks
         */
        const val DEFAULT_THRESHOLD_MILLIS = 250L
    }
}
