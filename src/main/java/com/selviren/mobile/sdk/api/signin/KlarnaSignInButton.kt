/*
 * Sign-in button built on ConstraintLayout that gathers its settings from constructor arguments
 * and XML attributes, passes validation and the sign-in flow to a SignInController, and leaves
 * drawing and sizing to a KlarnaSignInButton2 layout model. The init block runs in a fixed order:
 * string attributes first, then the controller, then the layout model, then locale and the
 * remaining attributes, then explicit validation and a first render. A tap builds SignInParams
 * from the current properties, logs analytics, notifies the event handler and starts sign-in only
 * if the controller accepts the session. Attach and detach are logged, and the configuration is
 * saved to and restored from a Bundle keyed by the companion constants. If controller construction
 * throws, the error is reported, the controller stays null, and every call made through
 * `controller?.` is skipped.
 */
package com.selviren.mobile.sdk.api.signin

import android.content.Context
import android.content.res.TypedArray
import android.os.Bundle
import android.os.Parcelable
import android.util.AttributeSet
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.selviren.mobile.R
import com.selviren.mobile.sdk.analytics.ErrorKeys
import com.selviren.mobile.sdk.api.KlarnaEnvironment
import com.selviren.mobile.sdk.api.KlarnaEventHandler
import com.selviren.mobile.sdk.api.KlarnaLoggingLevel
import com.selviren.mobile.sdk.api.KlarnaProduct
import com.selviren.mobile.sdk.api.KlarnaProductEvent
import com.selviren.mobile.sdk.api.KlarnaRegion
import com.selviren.mobile.sdk.api.KlarnaResourceEndpoint
import com.selviren.mobile.sdk.api.KlarnaTheme
import com.selviren.mobile.sdk.api.button.KlarnaButtonLabel
import com.selviren.mobile.sdk.api.button.KlarnaButtonShape
import com.selviren.mobile.sdk.api.button.KlarnaButtonTheme
import com.selviren.mobile.sdk.api.component.KlarnaSingleComponent
import com.selviren.mobile.sdk.api.component.KlarnaStandaloneComponent
import com.selviren.mobile.sdk.api.component.logSetEnvironment
import com.selviren.mobile.sdk.api.component.logSetEventHandler
import com.selviren.mobile.sdk.api.component.logSetRegion
import com.selviren.mobile.sdk.api.component.logSetResourceEndpoint
import com.selviren.mobile.sdk.api.component.logSetReturnURL
import com.selviren.mobile.sdk.api.component.logSetTheme
import com.selviren.mobile.sdk.analytics.AnalyticsEventTypes.AnalyticsEvent
import com.selviren.mobile.sdk.core.messages.logging.createEntryFromEvent
import com.selviren.mobile.sdk.core.messages.logging.createEntryFromStrings
import com.selviren.mobile.sdk.component.payload.KlarnaComponentPayload
import com.selviren.mobile.sdk.payload.signin.SignInButtonPayload
import com.selviren.mobile.sdk.payload.signin.SignInPayload
import com.selviren.mobile.sdk.core.integration.Integration
import com.selviren.mobile.sdk.core.log.LogSource
import com.selviren.mobile.sdk.core.log.Logger
import com.selviren.mobile.sdk.core.log.LoggingConfig
import com.selviren.mobile.sdk.signin2.KlarnaSignInButton2
import com.selviren.mobile.sdk.signin2.SignInController
import com.selviren.mobile.sdk.signin2.SignInParams
import com.selviren.mobile.sdk.component.AnalyticsLogger
import com.selviren.mobile.sdk.androidutils.DebouncedClickListener
import com.selviren.mobile.sdk.androidutils.constrainMeasuredSize
import com.selviren.mobile.sdk.androidutils.getEnvironment
import com.selviren.mobile.sdk.androidutils.getLoggingLevel
import com.selviren.mobile.sdk.androidutils.getRegion
import com.selviren.mobile.sdk.androidutils.getResourceEndpoint
import com.selviren.mobile.sdk.androidutils.getStringValue
import com.selviren.mobile.sdk.androidutils.getStringValueOrNull
import com.selviren.mobile.sdk.androidutils.getTheme
import com.selviren.mobile.sdk.androidutils.setSingleClickListener

/**
 * Custom layout for "Sign In With Klarna" button.
 */
open class KlarnaSignInButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    clientId: String? = null,
    scope: String? = null,
    market: String? = null,
    locale: String? = null,
    eventHandler: KlarnaEventHandler? = null,
    environment: KlarnaEnvironment? = null,
    region: KlarnaRegion? = null,
    theme: KlarnaTheme? = null,
    resourceEndpoint: KlarnaResourceEndpoint? = null,
    returnURL: String? = null,
    loggingLevel: KlarnaLoggingLevel? = null
) : ConstraintLayout(context, attrs, defStyleAttr), KlarnaSingleComponent, KlarnaStandaloneComponent {

    /**
     * The client id used for signing in.
     */
    var clientId: String? = null
        set(value) {
            // The value is compared with the stored one first, so assigning the same client id
            // neither rewrites the field nor reruns validation. While init runs the controller is
            // still null, so this validation is skipped and done explicitly once the controller
            // exists.
            if (field != value) {
                field = value
                controller?.validateClientId(value, null)
            }
        }

    /**
     * The scope requested when signing in.
     */
    var scope: String? = null
        set(value) {
            // Same guard as clientId: only a changed scope is stored and passed to the controller
            // for validation.
            if (field != value) {
                field = value
                controller?.validateScope(value, null)
            }
        }

    /**
     * The market the buyer is using.
     */
    var market: String? = null
        set(value) {
            // A changed market is stored and validated. An unchanged one is ignored.
            if (field != value) {
                field = value
                controller?.validateMarket(value, null)
            }
        }

    /**
     * The language the buyer is using.
     */
    var locale: String? = null
        set(value) {
            if (field != value) {
                field = value

                // The controller maps the locale to a continue label. The result is null when
                // there is no controller, and then the current label is kept.
                val localizedLabel = controller?.getLocalizedContinueLabel(value)
                // A redraw happens only when a label was found and it differs from the model's raw
                // text. Switching to a locale whose label matches the text already shown does not
                // rerender.
                if (localizedLabel != null && buttonLayoutModel?.rawLabelText != localizedLabel) {
                    buttonLayoutModel?.rawLabelText = localizedLabel
                    buttonLayoutModel?.render()
                }
            }
        }

    /**
     * Optional URL that the sign in flow returns to.
     *
     * A non-null value is only applied when the controller accepts it.
     */
    final override var returnURL: String? = null
        set(value) {
            // Logging comes before validation, so rejected values are logged as well.
            logSetReturnURL(value, controller)
            if (value != null) {
                // With no controller the elvis gives false. A non-null URL is then discarded and
                // the previous value stays, and the same happens when the controller rejects the
                // URL.
                val isValid = controller?.validateReturnUrl(value, null) ?: false
                if (isValid) {
                    field = value
                }
            } else {
                // Null is stored without validation, which lets callers clear the return URL.
                field = value
            }
        }

    /**
     * Products of this component.
     */
    final override val products: Set<KlarnaProduct> = KlarnaProduct.KLARNA_SIGN_IN.toSet()

    /**
     * Defines to which environment calls are sent.
     */
    final override var environment: KlarnaEnvironment? = KlarnaEnvironment.default
        set(value) {
            // Stored unconditionally, with no equality check or validation, and then logged.
            field = value
            logSetEnvironment(value, controller)
        }

    /**
     * The region determines to which geographic region calls are sent.
     */
    final override var region: KlarnaRegion? = KlarnaRegion.default
        set(value) {
            field = value
            logSetRegion(value, controller)
        }

    /**
     * The theme of this component.
     */
    final override var theme: KlarnaTheme = KlarnaTheme.default
        set(value) {
            field = value
            logSetTheme(value, controller)
        }

    /**
     * The resource endpoint of this component.
     */
    final override var resourceEndpoint: KlarnaResourceEndpoint = KlarnaResourceEndpoint.default
        set(value) {
            field = value
            logSetResourceEndpoint(value, controller)
        }

    /**
     * Event handler that receives the events and errors of this button.
     */
    final override var eventHandler: KlarnaEventHandler? = null
        set(value) {
            // During init this setter runs before the controller is created, so the logging helper
            // receives a null controller at that point.
            field = value
            logSetEventHandler(value, controller)
        }

    /**
     * Internal controller of Sign In With Klarna button.
     */
    internal var controller: SignInController? = null

    /**
     * To render the internal layout of the Klarna button in the View hierarchy.
     */
    private var buttonLayoutModel: KlarnaSignInButton2? = null

    /**
     * Defines the label of the Sign in With Klarna button.
     */
    var buttonLabel: KlarnaButtonLabel
        get() {
            // There is no backing field, so the value lives only in the layout model. While the
            // model is null the getter reports KLARNA_PRODUCT and the setter has nothing to write
            // to.
            return buttonLayoutModel?.buttonLabel ?: KlarnaButtonLabel.KLARNA_PRODUCT
        }
        set(value) {
            // A change is written into the model and triggers a single render. Assigning the
            // current value does nothing.
            if (buttonLayoutModel?.buttonLabel != value) {
                buttonLayoutModel?.buttonLabel = value
                buttonLayoutModel?.render()
            }
        }

    /**
     * Defines the shape of Sign in With Klarna button.
     */
    var buttonShape: KlarnaButtonShape
        get() {
            return buttonLayoutModel?.buttonShape ?: KlarnaButtonShape.ROUNDED_RECT
        }
        set(value) {
            // Same pattern as buttonLabel: the model holds the shape, and a change triggers a
            // render.
            if (buttonLayoutModel?.buttonShape != value) {
                buttonLayoutModel?.buttonShape = value
                buttonLayoutModel?.render()
            }
        }

    /**
     * Defines the color theme of the Sign In With Klarna button.
     */
    var buttonTheme: KlarnaButtonTheme
        get() {
            return buttonLayoutModel?.buttonTheme ?: KlarnaButtonTheme.KLARNA
        }
        set(value) {
            // Same pattern as buttonLabel, applied to the color theme.
            if (buttonLayoutModel?.buttonTheme != value) {
                buttonLayoutModel?.buttonTheme = value
                buttonLayoutModel?.render()
            }
        }

    /**
     * Defines the amount of logs that will reach merchant logger.
     */
    final override var loggingLevel: KlarnaLoggingLevel
        get() = LoggingConfig.getLevel()
        set(value) {
            // The level is not stored on the button. The getter reads it back from LoggingConfig,
            // so any other writer to LoggingConfig changes what this property returns.
            LoggingConfig.setLevel(value, LogSource.MERCHANT)
        }

    /**
     * Init block of Sign In With Klarna button.
     */
    init {
        // Assigning the property rather than the field runs its setter, which logs while the
        // controller is still null.
        this.eventHandler = eventHandler

        // Android only saves and restores state for views that have an id, so a fixed id is
        // assigned when none was given, letting onSaveInstanceState take effect.
        if (id == View.NO_ID) {
            id = R.id.klarna_sign_in_button_klarna_inapp_sdk
        }

        // An XML attribute wins over the constructor argument. The constructor value is used only
        // when the attribute is absent.
        getStringAttribute(attrs, R.styleable.KlarnaSignInButton_KlarnaSignInButtonClientId).also {
            this.clientId = it ?: clientId
        }

        getStringAttribute(attrs, R.styleable.KlarnaSignInButton_KlarnaSignInButtonScope).also {
            this.scope = it ?: scope
        }

        getStringAttribute(attrs, R.styleable.KlarnaSignInButton_KlarnaSignInButtonMarket).also {
            this.market = it ?: market
        }

        // A failure here is caught so the view can still be built. The controller stays null, and
        // reportSdkNotAvailable tells the handler.
        try {
            controller = SignInController(this, context, Integration.SIGN_IN_BUTTON)
        } catch (e: Throwable) {
            reportSdkNotAvailable(action = "instantiate", error = e.message)
        }
        // buttonLayoutModel is still null here, so the three button getters return their defaults
        // (KLARNA theme, ROUNDED_RECT shape, KLARNA_PRODUCT label), and the model starts with
        // those.
        buttonLayoutModel = KlarnaSignInButton2(
            buttonView = this,
            buttonTheme = buttonTheme,
            buttonShape = buttonShape,
            buttonLabel = buttonLabel,
            parent = controller
        )

        // Logged once per construction, after the controller and layout model are set.
        AnalyticsLogger.logEvent(
            controller,
            createEntryFromEvent(AnalyticsEvent.SIGN_IN_BUTTON_INITIALIZED)
                .addPayload(SignInButtonPayload.create(this))
                .addPayload(KlarnaComponentPayload.fromComponent(this))
        )

        // Locale is applied only now because its setter needs both the controller and the layout
        // model to look up and render the localized label. Set any earlier, it would store the
        // value without relabeling.
        getStringAttribute(attrs, R.styleable.KlarnaSignInButton_KlarnaSignInButtonLocale).also {
            this.locale = it ?: locale
        }

        // This runs after the controller exists so that a return URL from attributes or the
        // constructor can pass controller validation instead of being discarded.
        applyAttributes(
            attrs,
            environment,
            region,
            theme,
            resourceEndpoint,
            returnURL,
            loggingLevel
        )

        setUpClickListener()
        // The earlier setters ran with a null controller, so the three values are validated here.
        // This also covers values that stayed null and so never passed through a setter change.
        controller?.validateClientId(this.clientId, null)
        controller?.validateScope(this.scope, null)
        controller?.validateMarket(this.market, null)

        // First render, after every property has been applied.
        buttonLayoutModel?.render()
    }

    /**
     * Sets up the single click listener of Sign In With Klarna button.
     */
    private fun setUpClickListener() {
        // Parameters are read at tap time, so property changes made after construction apply to
        // the next tap.
        setSingleClickListener(DebouncedClickListener {
            val signInParams = SignInParams.create(
                clientId,
                scope,
                market,
                locale,
                returnURL
            )

            // Analytics is logged before the handler and before session validation, so a tap that
            // does not start sign-in is still recorded.
            AnalyticsLogger.logEvent(
                controller,
                createEntryFromEvent(AnalyticsEvent.SIGN_IN_BUTTON_CLICKED)
                    .addPayload(SignInButtonPayload.create(this))
                    .addPayload(KlarnaComponentPayload.fromComponent(this))
                    .addPayload(SignInPayload.fromConfig(signInParams, controller?.state))
            )

            // The handler receives a tap event with an empty parameter map and the analytics tag,
            // which is null when there is no controller.
            eventHandler?.let { eventHandler ->
                val event = KlarnaProductEvent(
                    "KlarnaSignInUserTappedButton",
                    products,
                    emptyMap(),
                    controller?.analyticsManager?.tag
                )
                eventHandler.onEvent(this, event)
            }

            // Check params and trigger sign in event
            controller?.apply {
                // Sign-in starts only when the controller accepts the session. Without a
                // controller nothing starts, although the tap has already been logged and
                // reported.
                if (validateSignInSession(signInParams)) {
                    startSignIn(signInParams)
                }
            }
        })
    }

    /**
     * Log when button is attached to the window.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        AnalyticsLogger.logEvent(
            controller,
            createEntryFromEvent(AnalyticsEvent.SIGN_IN_BUTTON_ATTACHED)
                .addPaymentView(this)
                .addPayload(SignInButtonPayload.create(this))
        )
    }

    /**
     * Log when button is detached from the window.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        AnalyticsLogger.logEvent(
            controller,
            createEntryFromEvent(AnalyticsEvent.SIGN_IN_BUTTON_DETACHED)
                .addPaymentView(this)
                .addPayload(SignInButtonPayload.create(this))
        )
    }

    /**
     * Defines the measure of Sign In With Klarna button.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The var is copied to a local so the null check smart-casts.
        val model = buttonLayoutModel
        if (model != null) {
            // The model's preferred size, together with maxWidth and maxHeight, is folded into the
            // incoming specs by constrainMeasuredSize before the normal ConstraintLayout measure.
            val wantedWidth = model.calculateWidth()
            val wantedHeight = model.calculateHeight()
            val (newWidthMeasureSpec, newHeightMeasureSpec) = constrainMeasuredSize(
                widthMeasureSpec,
                heightMeasureSpec,
                wantedWidth,
                maxWidth,
                wantedHeight,
                maxHeight
            )
            super.onMeasure(newWidthMeasureSpec, newHeightMeasureSpec)
        } else {
            // Before the model exists the parent's specs are used unchanged.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        }
    }

    /**
     * Saves the state of Sign In With Klarna button.
     */
    override fun onSaveInstanceState(): Parcelable {
        // The superclass state is wrapped in this Bundle under KEY_SUPER_STATE so
        // onRestoreInstanceState can hand it back.
        val state = Bundle()
        state.putParcelable(KEY_SUPER_STATE, super.onSaveInstanceState())
        state.putString(KEY_CLIENT_ID, clientId)
        state.putString(KEY_SCOPE, scope)
        state.putString(KEY_MARKET, market)
        state.putString(KEY_LOCALE, locale)
        // Layout sizes are saved raw, so negative constants such as MATCH_PARENT round-trip as
        // they are.
        state.putInt(KEY_WIDTH, layoutParams.width)
        state.putInt(KEY_HEIGHT, layoutParams.height)
        state.putInt(KEY_VISIBILITY, visibility)
        state.putBoolean(KEY_ENABLED, isEnabled)
        // Enum-like settings are stored as Serializable. loggingLevel is not saved, because it
        // lives in LoggingConfig.
        state.putSerializable(KEY_BUTTON_THEME, buttonTheme)
        state.putSerializable(KEY_BUTTON_SHAPE, buttonShape)
        state.putSerializable(KEY_BUTTON_LABEL, buttonLabel)
        state.putSerializable(KEY_REGION, region)
        state.putSerializable(KEY_ENVIRONMENT, environment)
        state.putSerializable(KEY_THEME, theme)
        state.putSerializable(KEY_RESOURCE_ENDPOINT, resourceEndpoint)
        state.putString(KEY_RETURN_URL, returnURL)

        return state
    }

    /**
     * Restores the state of Sign In With Klarna button with some specific attributes.
     */
    override fun onRestoreInstanceState(state: Parcelable?) {
        // Only a Bundle is unpacked here. Any other state goes straight to the superclass.
        if (state is Bundle) {
            try {
                // A missing or null string is skipped, so it never clears the current value.
                // Restoring through the setters reruns validation and relabeling.
                state.getString(KEY_CLIENT_ID)?.also {
                    clientId = it
                }
                state.getString(KEY_SCOPE)?.also {
                    scope = it
                }
                state.getString(KEY_MARKET)?.also {
                    market = it
                }
                state.getString(KEY_LOCALE)?.also {
                    locale = it
                }
                // getInt returns 0 for a missing key, so a Bundle without these keys would size
                // the view to 0 and set visibility to 0 (VISIBLE).
                layoutParams.width = state.getInt(KEY_WIDTH)
                layoutParams.height = state.getInt(KEY_HEIGHT)
                visibility = state.getInt(KEY_VISIBILITY)
                isEnabled = state.getBoolean(KEY_ENABLED)
                // This goes through the validating setter, so a saved URL is kept only if the
                // controller accepts it again.
                state.getString(KEY_RETURN_URL)?.also {
                    returnURL = it
                }
                // The is-checks apply a value only when it has the expected type, so a mismatched
                // entry is ignored.
                state.getSerializable(KEY_BUTTON_SHAPE)?.also {
                    if (it is KlarnaButtonShape) buttonShape = it
                }
                state.getSerializable(KEY_BUTTON_LABEL)?.also {
                    if (it is KlarnaButtonLabel) buttonLabel = it
                }
                state.getSerializable(KEY_BUTTON_THEME)?.also {
                    if (it is KlarnaButtonTheme) buttonTheme = it
                }
                state.getSerializable(KEY_REGION)?.also {
                    if (it is KlarnaRegion) region = it
                }
                state.getSerializable(KEY_ENVIRONMENT)?.also {
                    if (it is KlarnaEnvironment) environment = it
                }
                state.getSerializable(KEY_THEME)?.also {
                    if (it is KlarnaTheme) theme = it
                }
                state.getSerializable(KEY_RESOURCE_ENDPOINT)?.also {
                    if (it is KlarnaResourceEndpoint) resourceEndpoint = it
                }
                // The superclass state is restored last, after this view's own properties.
                state.getParcelable<Parcelable>(KEY_SUPER_STATE)?.also {
                    super.onRestoreInstanceState(it)
                }
            } catch (error: Throwable) {
                // Any exception stops the restore at that point. Values applied before it stay in
                // place, and the failure is only logged.
                Logger.logError(
                    this,
                    "Failed to restore saved instance state values in Sign In With Klarna Button. Error: ${error.message}"
                )
            }
        } else {
            super.onRestoreInstanceState(state)
        }
    }

    /**
     * To get the string value from AttributeSet.
     */
    private fun getStringAttribute(set: AttributeSet?, index: Int): String? {
        // Each call obtains a fresh TypedArray and recycles it right after reading one value.
        val typedArray = obtainStyledAttributes(set)
        val value = typedArray.getStringValueOrNull(index)
        typedArray.recycle()
        return value
    }

    /**
     * To get the attributes from context array of Sign In With Klarna button through TypedArray.
     */
    private fun obtainStyledAttributes(set: AttributeSet?): TypedArray {
        // Only the KlarnaSignInButton styleable is resolved, with no default style attribute or
        // resource.
        return context.obtainStyledAttributes(
            set,
            R.styleable.KlarnaSignInButton,
        )
    }

    /**
     * To set different Klarna attributes to Sign In With Klarna button.
     */
    private fun applyAttributes(
        set: AttributeSet?,
        defaultEnvironment: KlarnaEnvironment? = null,
        defaultRegion: KlarnaRegion? = null,
        defaultTheme: KlarnaTheme? = null,
        defaultResourceEndpoint: KlarnaResourceEndpoint? = null,
        defaultReturnURL: String? = null,
        defaultLoggingLevel: KlarnaLoggingLevel? = null
    ) {
        // A single TypedArray serves all six attributes and is recycled at the end.
        val typedArray = obtainStyledAttributes(set)

        // The attribute comes first, then the constructor default. If both are null, the property
        // keeps its initial value.
        val environment: KlarnaEnvironment? =
            typedArray.getEnvironment(R.styleable.KlarnaSignInButton_klarnaEnvironment) ?: defaultEnvironment
        environment?.also {
            this.environment = it
        }

        val region: KlarnaRegion? = typedArray.getRegion(R.styleable.KlarnaSignInButton_klarnaRegion) ?: defaultRegion
        region?.also {
            this.region = it
        }

        val theme: KlarnaTheme? = typedArray.getTheme(R.styleable.KlarnaSignInButton_klarnaTheme) ?: defaultTheme
        theme?.also {
            this.theme = it
        }

        val resourceEndpoint: KlarnaResourceEndpoint? =
            typedArray.getResourceEndpoint(R.styleable.KlarnaSignInButton_klarnaResourceEndpoint) ?: defaultResourceEndpoint
        resourceEndpoint?.also {
            this.resourceEndpoint = it
        }

        // This is assigned through the validating setter, so it is kept only if the controller
        // accepts it.
        val returnURL: String? = typedArray.getStringValue(R.styleable.KlarnaSignInButton_klarnaReturnUrl) ?: defaultReturnURL
        returnURL?.also {
            this.returnURL = it
        }

        val loggingLevel: KlarnaLoggingLevel? =
            typedArray.getLoggingLevel(R.styleable.KlarnaSignInButton_klarnaLoggingLevel) ?: defaultLoggingLevel
        // Writes the shared LoggingConfig level, not a per-button value.
        loggingLevel?.also {
            this.loggingLevel = it
        }

        typedArray.recycle()
    }

    /**
     * Reports SDK is not available errors.
     *
     * @param action The action that caused this error.
     * @param error The error string.
     */
    private fun reportSdkNotAvailable(@Suppress("SameParameterValue") action: String? = null, @Suppress("SameParameterValue") error: String? = null) {
        // The handler is told first, through an anonymous SdkNotAvailableError carrying the
        // analytics tag, which is null when the controller is missing.
        eventHandler?.onError(this, object : SdkNotAvailableError(controller?.analyticsManager?.tag) {})
        // With action "instantiate" and error "boom", the message ends "... is not available for
        // action: instantiate. Error: boom".
        val errorMessage = buildString {
            append("Klarna SDK is not available")
            append(if (action != null) " for action: $action" else null)
            append(".")
            append(if (error == null) "" else " Error: $error")
        }
        Logger.logError(receiver = this, message = errorMessage)

        // The analytics entry records the concrete class name as loggedFrom. The action is added
        // only when it is non-blank.
        AnalyticsLogger.logEvent(
            controller,
            createEntryFromStrings(ErrorKeys.sdkNotAvailable, errorMessage)
                .addExtraPair("loggedFrom" to this::class.java.name)
                .apply {
                    if (action?.isNotBlank() == true) addExtraPair("action" to action)
                }
        )
    }

    /**
     * Companion object holding the keys of the saved state of Sign In With Klarna button.
     */
    companion object {

        /**
         * These Bundle keys tie save and restore together, so renaming one makes state saved under
         * the old name unreadable on restore.
         */
        const val KEY_SUPER_STATE = "KEY_SIGN_IN_SUPER_STATE"
        const val KEY_CLIENT_ID = "KEY_SIGN_IN_CLIENT_ID"
        const val KEY_SCOPE = "KEY_SIGN_IN_SCOPE"
        const val KEY_MARKET = "KEY_SIGN_IN_MARKET"
        const val KEY_LOCALE = "KEY_SIGN_IN_LOCALE"
        const val KEY_WIDTH = "KEY_SIGN_IN_WIDTH"
        const val KEY_HEIGHT = "KEY_SIGN_IN_HEIGHT"
        const val KEY_VISIBILITY = "KEY_SIGN_IN_VISIBILITY"
        const val KEY_ENABLED = "KEY_SIGN_IN_ENABLED"
        const val KEY_BUTTON_THEME = "KEY_SIGN_IN_BUTTON_THEME"
        const val KEY_BUTTON_SHAPE = "KEY_SIGN_IN_BUTTON_SHAPE"
        const val KEY_BUTTON_LABEL = "KEY_SIGN_IN_BUTTON_LABEL"
        const val KEY_REGION = "KEY_SIGN_IN_REGION"
        const val KEY_ENVIRONMENT = "KEY_SIGN_IN_ENVIRONMENT"
        const val KEY_THEME = "KEY_SIGN_IN_THEME"
        const val KEY_RESOURCE_ENDPOINT = "KEY_SIGN_IN_RESOURCE_ENDPOINT"
        const val KEY_RETURN_URL = "KEY_SIGN_IN_RETURN_URL"
    }
}
