/*
 * View helpers for layout and input. They remove a view from its parent, adjust measure specs to
 * minimum and maximum pixel bounds, and install a debounced click listener. constrainMeasuredSize
 * rewrites only the sizes in the specs, keeps each spec's mode, and returns both results together
 * for the caller to measure with.
 */
package com.selviren.mobile.sdk.androidutils

import android.view.View
import android.view.View.MeasureSpec
import android.view.ViewGroup

internal fun View.detachFromParent() {
    // A view with no parent, or with a parent that is not a ViewGroup, is left as it is.
    val parent = parent as? ViewGroup
    parent?.removeView(this)
}

/**
 * Applies min/max constraints to the given measure specs.
 * If the measured size exceeds the maximum bound, it is clamped down.
 * If the measured size is below the minimum bound, it is expanded.
 * Returns a [Pair] of (constrainedWidthSpec, constrainedHeightSpec).
 *
 * @param widthMeasureSpec The width measure spec provided by Android.
 * @param heightMeasureSpec The height measure spec provided by Android.
 * @param minWidthPx minimum width bound in pixels.
 * @param maxWidthPx maximum width bound in pixels.
 * @param minHeightPx minimum height bound in pixels.
 * @param maxHeightPx maximum height bound in pixels.
 *
 */
internal fun View.constrainMeasuredSize(
    widthMeasureSpec: Int,
    heightMeasureSpec: Int,
    minWidthPx: Int,
    maxWidthPx: Int,
    minHeightPx: Int,
    maxHeightPx: Int,
): Pair<Int, Int> {
    var finalWidthSpec = widthMeasureSpec
    val measuredWidth = MeasureSpec.getSize(widthMeasureSpec)
    // A bound of 0 or less is ignored. The maximum is tested first: with min 200 and max 100, a
    // measured 150 becomes 100, while a measured 50 becomes 200.
    if (maxWidthPx in 1..<measuredWidth) {
        // Measured width exceeds maximum constraints, clamp it down
        finalWidthSpec = MeasureSpec.makeMeasureSpec(maxWidthPx, MeasureSpec.getMode(widthMeasureSpec))
    } else if (minWidthPx > 0 && measuredWidth < minWidthPx) {
        // Measured width is below minimum constraints, expand it
        finalWidthSpec = MeasureSpec.makeMeasureSpec(minWidthPx, MeasureSpec.getMode(widthMeasureSpec))
    }

    var finalHeightSpec = heightMeasureSpec
    val measuredHeight = MeasureSpec.getSize(heightMeasureSpec)
    if (maxHeightPx in 1..<measuredHeight) {
        // Measured height exceeds maximum constraints, clamp it down
        finalHeightSpec = MeasureSpec.makeMeasureSpec(maxHeightPx, MeasureSpec.getMode(heightMeasureSpec))
    } else if (minHeightPx > 0 && measuredHeight < minHeightPx) {
        // Measured height is below minimum constraints, expand it
        finalHeightSpec = MeasureSpec.makeMeasureSpec(minHeightPx, MeasureSpec.getMode(heightMeasureSpec))
    }

    // Sizes change but modes stay the same, so an UNSPECIFIED spec stays UNSPECIFIED.
    return Pair(finalWidthSpec, finalHeightSpec)
}

internal fun View.setSingleClickListener(singleClickListener: DebouncedClickListener) {
    // Any debouncing lives in DebouncedClickListener; this only installs it as the view's click
    // listener.
    setOnClickListener(singleClickListener)
}
