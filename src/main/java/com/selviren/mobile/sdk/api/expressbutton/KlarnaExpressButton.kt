/*
 * A public button view that draws itself through ExpressButtonView and hands its work to
 * ExpressButtonPresenter. Each public setting keeps its own value and logs every change through
 * the presenter's analytics. clientId and locale live in the presenter, while the style properties
 * live in the view and redraw it on each change. On creation the button renders, logs an
 * initialization event with every setting, and installs a debounced tap handler. That handler
 * validates the client id, then either reports the error or loads and shows the fullscreen page.
 */
package com.selviren.mobile.sdk.api.expressbutton

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import com.selviren.mobile.sdk.analytics.AnalyticsEventTypes.AnalyticsEvent
import com.selviren.mobile.sdk.androidutils.DebouncedClickListener
import com.selviren.mobile.sdk.androidutils.setSingleClickListener
import com.selviren.mobile.sdk.api.KlarnaEnvironment
import com.selviren.mobile.sdk.api.KlarnaEventHandler
import com.selviren.mobile.sdk.api.KlarnaLoggingLevel
import com.selviren.mobile.sdk.api.KlarnaProduct
import com.selviren.mobile.sdk.api.KlarnaRegion
import com.selviren.mobile.sdk.api.KlarnaResourceEndpoint
import com.selviren.mobile.sdk.api.KlarnaTheme
import com.selviren.mobile.sdk.api.button.KlarnaButtonLabel
import com.selviren.mobile.sdk.api.button.KlarnaButtonShape
import com.selviren.mobile.sdk.api.button.KlarnaButtonTheme
import com.selviren.mobile.sdk.api.component.KlarnaComponent
import com.selviren.mobile.sdk.api.component.logSetEnvironment
import com.selviren.mobile.sdk.api.component.logSetEventHandler
import com.selviren.mobile.sdk.api.component.logSetRegion
import com.selviren.mobile.sdk.api.component.logSetResourceEndpoint
import com.selviren.mobile.sdk.api.component.logSetReturnURL
import com.selviren.mobile.sdk.api.component.logSetTheme
import com.selviren.mobile.sdk.component.createEventFromAnalyticsEvent
import com.selviren.mobile.sdk.component.logEvent
import com.selviren.mobile.sdk.core.log.LogSource
import com.selviren.mobile.sdk.core.log.LoggingConfig
import com.selviren.mobile.sdk.expressbutton.ExpressButtonPresenter
import com.selviren.mobile.sdk.expressbutton.ExpressButtonView
import com.selviren.mobile.sdk.expressbutton.RegionConfig
import com.selviren.mobile.sdk.payload.expressbutton.ExpressButtonInitializedPayload

/**
 * Selviren express checkout button. A tap opens the express checkout page in a fullscreen dialog.
 */
class KlarnaExpressButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr), KlarnaComponent {

    override val products: Set<KlarnaProduct> = KlarnaProduct.KLARNA_EXPRESS_BUTTON.toSet()

    override var eventHandler: KlarnaEventHandler? = null
        set(value) {
            field = value
            // Each setter stores the value first, then logs it with the presenter as the
            // component.
            logSetEventHandler(value, presenter)
        }

    override var environment: KlarnaEnvironment? = KlarnaEnvironment.default
        set(value) {
            field = value
            logSetEnvironment(value, presenter)
        }

    /**
     * Starts from RegionConfig.region, not from KlarnaRegion.default as the payment view does.
     */
    override var region: KlarnaRegion? = RegionConfig.region
        set(value) {
            field = value
            logSetRegion(value, presenter)
        }

    override var theme: KlarnaTheme = KlarnaTheme.default
        set(value) {
            field = value
            logSetTheme(value, presenter)
        }

    override var resourceEndpoint: KlarnaResourceEndpoint = KlarnaResourceEndpoint.default
        set(value) {
            field = value
            logSetResourceEndpoint(value, presenter)
        }

    /**
     * A URL the merchant's app was opened with after an external flow; handed to the page.
     */
    override var returnURL: String? = null
        set(value) {
            field = value
            logSetReturnURL(value, presenter)
            // A null URL is only logged; a non-null one also goes to the presenter.
            value?.let { presenter.handleReturnUrl(it) }
        }

    /**
     * The level is held in LoggingConfig, not in this view, and is set with LogSource.MERCHANT.
     */
    override var loggingLevel: KlarnaLoggingLevel
        get() = LoggingConfig.getLevel()
        set(value) = LoggingConfig.setLevel(value, LogSource.MERCHANT)

    // Created after the properties above, which the presenter reads.
    private val presenter = ExpressButtonPresenter(this)

    /**
     * Starts with the KLARNA theme, the rounded rectangle shape and the product label.
     */
    private val view = ExpressButtonView(this, KlarnaButtonTheme.KLARNA, KlarnaButtonShape.ROUNDED_RECT, KlarnaButtonLabel.KLARNA_PRODUCT, presenter)

    /**
     * The merchant's client id; a tap without one reports KlarnaExpressButtonErrorInvalidParams.
     */
    var clientId: String?
        get() = presenter.clientId
        set(value) {
            // Unlike the KlarnaComponent settings, a change here logs no analytics event.
            presenter.clientId = value
        }

    var locale: String?
        get() = presenter.locale
        set(value) {
            presenter.locale = value
        }

    var buttonTheme: KlarnaButtonTheme
        get() = view.buttonTheme
        set(value) {
            view.buttonTheme = value
            // Redraws right away, so the new style shows without another call.
            view.render()
        }

    var buttonShape: KlarnaButtonShape
        get() = view.buttonShape
        set(value) {
            view.buttonShape = value
            view.render()
        }

    var buttonLabel: KlarnaButtonLabel
        get() = view.buttonLabel
        set(value) {
            view.buttonLabel = value
            view.render()
        }

    init {
        // Rendered once up front, so the default style shows before any style setter is used.
        view.render()
        // The payload holds each setting's value at this point, which is still its default, since
        // no setter can have run yet.
        presenter.logEvent(
            presenter.createEventFromAnalyticsEvent(AnalyticsEvent.KEB_INITIALIZED).addPayload(
                ExpressButtonInitializedPayload(
                    clientId, locale, buttonTheme, buttonShape, buttonLabel, region, environment, theme, resourceEndpoint, returnURL
                )
            )
        )
        // Taps pass through DebouncedClickListener before this code runs.
        setSingleClickListener(DebouncedClickListener {
            // The tap is logged before validation, so taps with an invalid client id are counted
            // too.
            presenter.logEvent(presenter.createEventFromAnalyticsEvent(AnalyticsEvent.KEB_ON_CLICK_ACTION))
            val error = presenter.validateClientId()
            if (error != null) {
                // With no handler set, the error is dropped.
                eventHandler?.onError(this, error)
            } else {
                // Reached only when validateClientId returns null.
                presenter.loadFullscreenUrl()
                presenter.showFullscreen()
            }
        })
    }
}
