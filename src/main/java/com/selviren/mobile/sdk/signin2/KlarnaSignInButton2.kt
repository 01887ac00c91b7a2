/*
 * Turns a given ConstraintLayout into a sign-in button by adding a single-line auto-sizing label
 * and a logo as children and pinning them with constraints. Colours, drawables and typefaces come
 * from SignInButtonStyle, which is resolved from the theme and shape on every getter call. A
 * pre-draw listener pads the label on both sides so the centred text clears the logo.
 * calculateHeight and calculateWidth estimate the space needed at the smallest text size, and
 * render turns any failure of the base render into a fatal sign-in error plus a logged event.
 */
package com.selviren.mobile.sdk.signin2

import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.text.SpannableString
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewOutlineProvider
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.widget.TextViewCompat
import com.selviren.mobile.R
import com.selviren.mobile.sdk.analytics.ErrorKeys
import com.selviren.mobile.sdk.api.button.KlarnaButtonLabel
import com.selviren.mobile.sdk.api.button.KlarnaButtonShape
import com.selviren.mobile.sdk.api.button.KlarnaButtonTheme
import com.selviren.mobile.sdk.api.signin.KlarnaSignInError
import com.selviren.mobile.sdk.ui.button.BaseKlarnaButton
import com.selviren.mobile.sdk.component.Component
import com.selviren.mobile.sdk.component.createMessageEvent
import com.selviren.mobile.sdk.component.logEvent
import com.selviren.mobile.sdk.core.ui.ButtonLogoView
import com.selviren.mobile.sdk.core.util.PropertyDelegate
import kotlin.math.max

internal class KlarnaSignInButton2(
    buttonView: ConstraintLayout,
    buttonTheme: KlarnaButtonTheme,
    buttonShape: KlarnaButtonShape,
    buttonLabel: KlarnaButtonLabel,
    parent: Component?
) : BaseKlarnaButton(buttonTheme, buttonShape, buttonLabel, parent) {

    /**
     * The container is declared first because the label initializers below call style getters that
     * reach it through getContainer.
     */
    private val buttonView: ConstraintLayout? by PropertyDelegate(buttonView)

    // region Views
    private val textView: AppCompatTextView = AppCompatTextView(buttonView.context).apply {
        id = R.id.sign_in_text_klarna_inapp_sdk
        maxLines = 1
        gravity = Gravity.CENTER
        textAlignment = View.TEXT_ALIGNMENT_CENTER
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
        freezesText = true
        isClickable = false
        isVerticalScrollBarEnabled = false
        isHorizontalScrollBarEnabled = false
        // The label shrinks from 16 sp down to 12 sp in 1 sp steps to stay on one line, and both
        // size calculations measure at the 12 sp end.
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
            this,
            12,
            16,
            1,
            TypedValue.COMPLEX_UNIT_SP
        )
    }

    private val logoView: AppCompatImageView = ButtonLogoView(buttonView.context).apply {
        id = R.id.sign_in_logo_klarna_inapp_sdk
        isClickable = false
        isVerticalScrollBarEnabled = false
        isHorizontalScrollBarEnabled = false
        adjustViewBounds = true

        // The minimum height read here is also the floor that calculateHeight uses for the
        // button's content height.
        minimumWidth = resources.getDimensionPixelSize(R.dimen.sign_in_logo_min_width_klarna_inapp_sdk)
        minimumHeight = resources.getDimensionPixelSize(R.dimen.sign_in_logo_min_height_klarna_inapp_sdk)

        maxWidth = resources.getDimensionPixelSize(R.dimen.sign_in_logo_max_width_klarna_inapp_sdk)
        maxHeight = resources.getDimensionPixelSize(R.dimen.sign_in_logo_max_height_klarna_inapp_sdk)
    }
    // endregion

    var rawLabelText: String = buttonView.resources.getString(R.string.sign_in_text_default_klarna_inapp_sdk)
        set(value) {
            // Only a changed value rebuilds the spannable, using the secondary typeface, so
            // assigning the same text again does nothing.
            if (field != value) {
                field = value

                labelSpannable = createSpannableString(field, getSecondaryTypeface())
            }
        }

    /**
     * The initial spannable is built here because property initialization does not run the
     * rawLabelText setter.
     */
    private var labelSpannable: SpannableString = createSpannableString(rawLabelText, getSecondaryTypeface())

    // region Padding
    private val padding: Int = buttonView.resources.getDimensionPixelSize(R.dimen.sign_in_padding_klarna_inapp_sdk)
    // endregion

    override fun getContainer(): ConstraintLayout? = buttonView

    init {
        // Setup layout
        setupLayout()
    }

    // region Layout

    private fun setupLayout() {
        getContainer()?.apply {
            outlineProvider = ViewOutlineProvider.BACKGROUND

            setPadding(padding, padding, padding, padding)

            // indexOfChild returns -1 when the view is not yet a child, so this check keeps a
            // repeated setup from adding the same view twice.
            if (indexOfChild(logoView) == -1) {
                val layoutParams = ConstraintLayout.LayoutParams(
                    ConstraintLayout.LayoutParams.WRAP_CONTENT,
                    ConstraintLayout.LayoutParams.WRAP_CONTENT
                )
                addView(logoView, layoutParams)
            }
            if (indexOfChild(textView) == -1) {
                val layoutParams = ConstraintLayout.LayoutParams(
                    ConstraintLayout.LayoutParams.MATCH_PARENT,
                    ConstraintLayout.LayoutParams.MATCH_PARENT
                )
                addView(textView, layoutParams)
            }

            // Cloning first keeps any constraints already set on the container's other children.
            // The logo is pinned to the left, top and bottom, while the label is stretched across
            // the whole container.
            ConstraintSet().apply {
                clone(getContainer())
                connect(logoView.id, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT)
                connect(logoView.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
                connect(logoView.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
                connect(textView.id, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT)
                connect(textView.id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT)
                connect(textView.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
                connect(textView.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
            }.applyTo(getContainer())

            // The label fills the container and overlaps the logo, so equal left and right padding
            // of the logo's width plus the container padding keeps the text centred and clear of
            // the logo. The listener runs before each draw and returns true so that drawing goes
            // ahead.
            logoView.viewTreeObserver.addOnPreDrawListener {
                val labelPadding = logoView.measuredWidth + padding
                textView.setPadding(labelPadding, 0, labelPadding, 0)
                true
            }
        }
    }

    // endregion

    // region Style

    private fun resolveStyle(): SignInButtonStyle {
        return SignInButtonStyle.resolve(getContainer()?.context, buttonTheme, buttonShape)
    }

    // endregion

    override fun getImageView(): AppCompatImageView = logoView

    override fun getLabelView(): AppCompatTextView = textView

    override fun getLabelText(): SpannableString {
        // Both labels currently give the same spannable. Because this when is exhaustive over the
        // label enum, adding a new label value will not compile until it is handled here.
        return when (buttonLabel) {
            KlarnaButtonLabel.KLARNA -> labelSpannable
            KlarnaButtonLabel.KLARNA_PRODUCT -> labelSpannable
        }
    }

    // region Fonts and icons

    override fun getPrimaryTypeface(): Typeface? = resolveStyle().getTextTypeface(getContainer()?.context)

    override fun getSecondaryTypeface(): Typeface? = resolveStyle().getDefaultTypeface(getContainer()?.context)

    override fun getTextColor(): Int? = resolveStyle().getForegroundColor(getContainer()?.context)

    override fun getBackgroundDrawable(): Drawable? = resolveStyle().getBackgroundDrawable(getContainer()?.context)

    override fun getImageDrawable(): Drawable? = resolveStyle().getLogoDrawable(getContainer()?.context)

    // endregion

    // region Size calculations

    fun calculateHeight(): Int {
        // Measuring on a copy of the label's paint leaves the live paint's text size unchanged.
        val textPaint = Paint(textView.paint).apply {
            textSize = TextViewCompat.getAutoSizeMinTextSize(textView).toFloat()
        }

        val textBounds = Rect().apply {
            val labelString = getLabelText().toString()
            textPaint.getTextBounds(labelString, 0, labelString.length, this)
        }

        // Example: text 20 px tall, a logo minimum height of 24 px and padding of 8 px give
        // max(20, 24) + 16 = 40.
        return max(textBounds.height(), logoView.minimumHeight) + (padding + padding)
    }

    fun calculateWidth(): Int {
        val textPaint = Paint(textView.paint).apply {
            textSize = TextViewCompat.getAutoSizeMinTextSize(textView).toFloat()
        }

        val labelTextWidth = textPaint.measureText(getLabelText().toString()).toInt()

        // The label paddings are whatever the pre-draw listener last set, so before the first draw
        // they do not include the logo width. Example: padding 8, a logo 30 px wide (label padding
        // 38) and text 100 px wide give 8 + 38 + 100 + 38 + 8 = 192.
        return padding +
                textView.paddingLeft +
                labelTextWidth +
                textView.paddingRight +
                padding
    }

    // endregion

    // region Lifecycle

    override fun render() {
        // Any Throwable from the base render is caught here and not rethrown. The component's
        // event handler, if present, receives a fatal render error tagged with the analytics
        // session, and an error event carrying the exception message is logged.
        try {
            super.render()
        } catch (e: Throwable) {
            val signInError = KlarnaSignInError(
                name = KlarnaSignInError.RenderButtonFailed,
                message = "Failed to render Klarna Sign-in Button.",
                isFatal = true,
                sessionId = analyticsManager?.tag
            )

            klarnaComponent?.let { component ->
                component.eventHandler?.onError(component, signInError)
            }

            logEvent(
                builder = createMessageEvent(
                    name = ErrorKeys.signInRenderButtonExceptionError,
                    payload = "Failed to render Klarna Sign-in Button. Error: Caught exception with message: ${e.message}"
                )
            )
        }
    }

    // endregion
}
