/*
 * Gives button components shared rendering: subclasses supply views, typefaces, color and
 * drawables through abstract getters, and render applies background, label style and image in that
 * order. A null container, image view or text color skips its step, but the label view must exist.
 * createSpannableString lets subclasses build label text styled with one typeface.
 */
package com.selviren.mobile.sdk.ui.button

import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.text.SpannableString
import android.text.Spanned
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.selviren.mobile.sdk.core.text.TypefaceSpan
import com.selviren.mobile.sdk.core.util.PropertyDelegate
import com.selviren.mobile.sdk.api.button.KlarnaButtonLabel
import com.selviren.mobile.sdk.api.button.KlarnaButtonShape
import com.selviren.mobile.sdk.api.button.KlarnaButtonTheme
import com.selviren.mobile.sdk.component.Component

/**
 * Abstract class with common rendering functionality for Klarna buttons.
 */
internal abstract class BaseKlarnaButton(
    var buttonTheme: KlarnaButtonTheme,
    var buttonShape: KlarnaButtonShape,
    var buttonLabel: KlarnaButtonLabel,
    parentComponent: Component?
) : Component {

    override var parentComponent: Component? by PropertyDelegate(parentComponent)

    abstract fun getPrimaryTypeface(): Typeface?

    abstract fun getSecondaryTypeface(): Typeface?

    abstract fun getContainer(): ViewGroup?

    abstract fun getImageView(): AppCompatImageView?

    abstract fun getLabelView(): AppCompatTextView

    abstract fun getTextColor(): Int?

    abstract fun getBackgroundDrawable(): Drawable?

    fun createSpannableString(content: String, typeface: Typeface?): SpannableString {
        return SpannableString(content)
            .apply {
                // The span runs from 0 to length, so every character gets the typeface; exclusive
                // flags stop it from spreading over text later inserted at either edge.
                setSpan(
                    TypefaceSpan(typeface),
                    0,
                    length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
    }

    abstract fun getLabelText(): SpannableString

    abstract fun getImageDrawable(): Drawable?

    open fun render() {
        applyBackground()
        applyLabelStyle()
        applyImage()
    }

    private fun applyBackground() {
        // A null drawable is still assigned, which removes any existing background.
        getContainer()?.background = getBackgroundDrawable()
    }

    private fun applyLabelStyle() {
        // The color changes only when non-null, but the label text is always replaced.
        getTextColor()?.let { textColor ->
            getLabelView().setTextColor(textColor)
        }
        getLabelView().text = getLabelText()
    }

    private fun applyImage() {
        // A null drawable clears the current image.
        getImageView()?.setImageDrawable(getImageDrawable())
    }
}
