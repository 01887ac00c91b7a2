/*
 * Paints a translucent black shade over the whole view, leaving a rounded, card-shaped hole in the
 * center.
 */
package com.selviren.mobile.sdk.core.natives.cardscan

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import com.selviren.mobile.sdk.androidutils.DimensionUtils

/**
 * The scan screen's shade: a dark layer with a card-shaped window in its middle.
 */
internal class KlarnaCardScanOverlay(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    /**
     * An alpha of 204 out of 255 makes the shade 80 percent opaque.
     */
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.argb(204, 0, 0, 0) }

    override fun onDraw(canvas: Canvas) {
        val margin = DimensionUtils.dpToPx(28).toFloat()
        // Example: in a 1080 px wide view where 28 dp is 84 px, the card is 912 px wide and 912 ×
        // 54 / 85.6 ≈ 575 px high.
        val cardWidth = width - 2 * margin
        // ISO card proportions, 85.6 mm by 54 mm
        val cardHeight = cardWidth * 54f / 85.6f
        val top = (height - cardHeight) / 2
        val radius = DimensionUtils.dpToPx(12).toFloat()
        val path = Path().apply {
            // EVEN_ODD fills the full rectangle but skips the area inside the rounded card
            // rectangle, which stays unpainted.
            fillType = Path.FillType.EVEN_ODD
            addRect(0f, 0f, width.toFloat(), height.toFloat(), Path.Direction.CW)
            addRoundRect(RectF(margin, top, margin + cardWidth, top + cardHeight), radius, radius, Path.Direction.CW)
        }
        canvas.drawPath(path, paint)
    }
}
