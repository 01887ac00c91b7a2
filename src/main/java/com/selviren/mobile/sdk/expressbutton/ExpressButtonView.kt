/*
 * Builds an express checkout button inside a caller-supplied LinearLayout by handing
 * BaseKlarnaButton the pieces it renders: background, text color, label text, typefaces and the
 * label view. Every style getter resolves a fresh ButtonStyle from the current theme, shape and
 * container context, so an AUTO theme follows the context's dark-mode state at the moment of each
 * call. Construction configures the container and attaches one auto-sizing text view. render
 * delegates to the base class and turns any Throwable into an error callback plus analytics events
 * rather than letting it escape.
 */
package com.selviren.mobile.sdk.expressbutton

import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewOutlineProvider
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.widget.TextViewCompat
import com.selviren.mobile.R
import com.selviren.mobile.sdk.analytics.ErrorKeys
import com.selviren.mobile.sdk.api.KlarnaEventHandler
import com.selviren.mobile.sdk.api.button.KlarnaButtonLabel
import com.selviren.mobile.sdk.api.button.KlarnaButtonShape
import com.selviren.mobile.sdk.api.button.KlarnaButtonTheme
import com.selviren.mobile.sdk.api.expressbutton.KlarnaExpressButtonError
import com.selviren.mobile.sdk.analytics.AnalyticsEventTypes.AnalyticsEvent
import com.selviren.mobile.sdk.component.payload.MerchantCallbackMethodPayload
import com.selviren.mobile.sdk.component.AnalyticsLogger
import com.selviren.mobile.sdk.component.Component
import com.selviren.mobile.sdk.ui.button.BaseKlarnaButton
import com.selviren.mobile.sdk.core.util.PropertyDelegate

internal class ExpressButtonView(buttonView: LinearLayout, buttonTheme: KlarnaButtonTheme, buttonShape: KlarnaButtonShape, buttonLabel: KlarnaButtonLabel, parentComponent: Component?) : BaseKlarnaButton(buttonTheme, buttonShape, buttonLabel, parentComponent) {

    private var imageView: AppCompatImageView? = null

    /**
     * Read as nullable, so every use below goes through ?. and does nothing when it yields null;
     * textView and the lazy texts use the non-null constructor parameter of the same name instead.
     */
    private val buttonView: LinearLayout? by PropertyDelegate<LinearLayout>(buttonView)

    /**
     * Single centred line that starts at 16sp and shrinks uniformly in 1sp steps down to 12sp to
     * fit. It is not clickable, so clicks are left to the container.
     */
    private val textView: AppCompatTextView = AppCompatTextView(buttonView.context).apply {
        id = R.id.keb_text_klarna_inapp_sdk
        maxLines = 1
        gravity = Gravity.CENTER
        textAlignment = View.TEXT_ALIGNMENT_CENTER
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
        val minimumSizeTextViewAutoSize = 12
        val maximumSizeTextViewAutoSize = 16
        val autoSizeTextViewTypeGranularity = 1
        freezesText = true
        isClickable = false
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
            this,
            minimumSizeTextViewAutoSize,
            maximumSizeTextViewAutoSize,
            autoSizeTextViewTypeGranularity,
            TypedValue.COMPLEX_UNIT_SP
        )
    }

    /**
     * Built on first read with the typeface resolved at that moment, then cached, so later renders
     * reuse that font even if the theme resolution would now differ.
     */
    private val logoText: SpannableString by lazy {
        createSpannableString(buttonView.context.getString(R.string.klarna_logo_klarna_inapp_sdk), getPrimaryTypeface())
    }

    private val checkoutText: SpannableString by lazy {
        createSpannableString(buttonView.resources.getString(R.string.express_checkout_klarna_inapp_sdk), getSecondaryTypeface())
    }
    /**
     * Resolved again on every call with no caching, e.g. theme DARK with shape PILL gives
     * PILL_DARK, which pairs the dark pill background with the light text color.
     */
    private fun createStyle(): ButtonStyle {
        return ButtonStyle.resolve(buttonView?.context, buttonTheme, buttonShape)
    }

    override fun getBackgroundDrawable(): Drawable? {
        return createStyle().getDrawable(buttonView?.context)
    }

    override fun getTextColor(): Int? {
        return createStyle().getColor(buttonView?.context)
    }

    /**
     * KLARNA_PRODUCT joins the logo text, one space and the checkout text, then copies the result
     * into a new SpannableString that keeps both spans; KLARNA returns the cached logo text
     * itself.
     */
    override fun getLabelText() = when (buttonLabel) {
        KlarnaButtonLabel.KLARNA_PRODUCT -> {
            SpannableString(
                SpannableStringBuilder()
                    .append(logoText)
                    .append(" ")
                    .append(checkoutText)
            )
        }
        KlarnaButtonLabel.KLARNA -> logoText
    }

    override fun getContainer() = buttonView

    override fun getImageDrawable(): Drawable? = null

    override fun getImageView() = imageView

    override fun getPrimaryTypeface(): Typeface? {
        return createStyle().getHeadlineFont(buttonView?.context)
    }

    override fun getSecondaryTypeface(): Typeface? {
        return createStyle().getTextFont(buttonView?.context)
    }

    override fun getLabelView() = textView

    /**
     * Runs after the property initializers declared above it, so textView already exists when
     * applyLayout adds it; moving this block above textView would make getLabelView return null
     * here.
     */
    init {
        applyLayout()
    }

    private fun applyLayout() {
        buttonView?.let {
            // Outline taken from the background drawable, so shadow and clipping follow the chosen
            // shape.
            it.outlineProvider = ViewOutlineProvider.BACKGROUND
            it.orientation = LinearLayout.HORIZONTAL
            it.gravity = Gravity.CENTER
            // Minimum size and padding come from dimension resources converted to whole pixels.
            it.minimumHeight = it.resources.getDimensionPixelSize(R.dimen.keb_min_height_klarna_inapp_sdk)
            it.minimumWidth = it.resources.getDimensionPixelSize(R.dimen.keb_min_width_klarna_inapp_sdk)
            val padding = it.resources.getDimensionPixelSize(R.dimen.keb_padding_klarna_inapp_sdk)
            it.setPadding(padding, padding, padding, padding)
            // Adds the label only when the container does not already hold it, since addView on a
            // view that already has a parent throws.
            if (it.indexOfChild(getLabelView()) == -1) {
                val textLayoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT
                )
                it.addView(getLabelView(), textLayoutParams)
            }
        }
    }

    override fun render() {
        try {
            // The success event is logged only when the base render returns normally.
            super.render()
            AnalyticsLogger.logEvent(this, AnalyticsLogger.createEventFromAnalyticsEvent(this, AnalyticsEvent.KEB_RENDER_SUCCESS))
        } catch (renderError: Throwable) {
            val expressButtonError = KlarnaExpressButtonError(
                "KlarnaExpressButtonErrorRender",
                "Failed to render Klarna Express Button.",
                true,
                analyticsManager?.tag
            )
            // The handler is called only when both the component and its event handler exist; the
            // callback event is logged against parentComponent and skipped when that is null.
            klarnaComponent?.let { klarnaComponent ->
                klarnaComponent.eventHandler?.let { eventHandler ->
                    eventHandler.onError(klarnaComponent, expressButtonError)

                    // Log that the merchant's error callback was called
                    parentComponent?.let { parentComponent ->
                        AnalyticsLogger.logEvent(
                            parentComponent,
                            AnalyticsLogger.createEventFromAnalyticsEvent(
                                this,
                                AnalyticsEvent.MERCHANT_CALLBACK_CALLED
                            ).addPayload(
                                MerchantCallbackMethodPayload.create(
                                    KlarnaEventHandler::class.java,
                                    "onError",
                                    expressButtonError.name
                                )
                            )
                        )
                    }
                }
            }
            // E.g. a cause message "x" gives the fixed failure text followed by " Error: x"; this
            // event is logged whether or not any handler was found.
            val errorMessage = "${expressButtonError.message} Error: ${renderError.message}"
            AnalyticsLogger.logEvent(
                this,
                AnalyticsLogger.createMessageEvent(this, ErrorKeys.kebErrorRender, errorMessage)
            )
        }
    }
}
