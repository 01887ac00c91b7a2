/*
 * Wraps a SignInController behind the standalone component interfaces. The constructor stores the
 * handler, builds the controller, and then routes each non-null optional argument through its
 * property setter, which passes the new value to a logSet function together with the controller.
 * Null arguments leave the defaults in place. signIn builds params from its arguments plus the
 * stored returnURL, logs the call, and starts the flow only if the controller validates the
 * session. When no controller exists, calls fall back to reportSdkNotAvailable, which notifies the
 * handler and logs through a path that needs no controller.
 */
package com.selviren.mobile.sdk.api.signin

import android.app.Activity
import com.selviren.mobile.sdk.analytics.ErrorKeys
import com.selviren.mobile.sdk.KlarnaMobileSDKError
import com.selviren.mobile.sdk.api.KlarnaEnvironment
import com.selviren.mobile.sdk.api.KlarnaEventHandler
import com.selviren.mobile.sdk.api.KlarnaLoggingLevel
import com.selviren.mobile.sdk.api.KlarnaProduct
import com.selviren.mobile.sdk.api.KlarnaRegion
import com.selviren.mobile.sdk.api.KlarnaResourceEndpoint
import com.selviren.mobile.sdk.api.KlarnaTheme
import com.selviren.mobile.sdk.api.component.KlarnaSingleComponent
import com.selviren.mobile.sdk.api.component.KlarnaStandaloneComponent
import com.selviren.mobile.sdk.api.component.logSetEnvironment
import com.selviren.mobile.sdk.api.component.logSetEventHandler
import com.selviren.mobile.sdk.api.component.logSetRegion
import com.selviren.mobile.sdk.api.component.logSetResourceEndpoint
import com.selviren.mobile.sdk.api.component.logSetReturnURL
import com.selviren.mobile.sdk.api.component.logSetTheme
import com.selviren.mobile.sdk.core.analytics.AnalyticLogger
import com.selviren.mobile.sdk.core.messages.logging.createEntryFromEvent
import com.selviren.mobile.sdk.core.messages.logging.createEntryFromStrings
import com.selviren.mobile.sdk.component.payload.KlarnaComponentPayload
import com.selviren.mobile.sdk.payload.signin.SignInPayload
import com.selviren.mobile.sdk.payload.signin.SignInSdkPayload
import com.selviren.mobile.sdk.analytics.AnalyticsEventTypes.AnalyticsEvent
import com.selviren.mobile.sdk.core.integration.Integration
import com.selviren.mobile.sdk.core.log.LoggingConfig
import com.selviren.mobile.sdk.core.log.LogSource
import com.selviren.mobile.sdk.core.log.Logger
import com.selviren.mobile.sdk.signin2.SignInController
import com.selviren.mobile.sdk.signin2.SignInParams
import com.selviren.mobile.sdk.component.AnalyticsLogger

open class KlarnaSignInSDK @JvmOverloads constructor(
    activity: Activity,
    returnURL: String,
    eventHandler: KlarnaEventHandler? = null,
    environment: KlarnaEnvironment? = null,
    region: KlarnaRegion? = null,
    theme: KlarnaTheme? = null,
    resourceEndpoint: KlarnaResourceEndpoint? = null,
    loggingLevel: KlarnaLoggingLevel? = null
) : KlarnaSingleComponent, KlarnaStandaloneComponent {

    override var eventHandler: KlarnaEventHandler? = null
        set(value) {
            field = value
            logSetEventHandler(value, controller)
        }

    override var returnURL: String? = null
        set(value) {
            // The value is logged before validation, so a rejected URL is still recorded, and a
            // non-null URL is dropped whenever the controller is null, because the comparison with
            // true then fails.
            logSetReturnURL(value, controller)
            // A non-null URL is only stored once the controller has accepted it
            if (value == null || controller?.validateReturnUrl(value, null) == true) {
                field = value
            }
        }

    /**
     * This is final, so subclasses of this open class cannot change the product set, which is
     * built from KLARNA_SIGN_IN alone.
     */
    final override val products: Set<KlarnaProduct> = KlarnaProduct.KLARNA_SIGN_IN.toSet()

    override var environment: KlarnaEnvironment? = KlarnaEnvironment.default
        set(value) {
            field = value
            logSetEnvironment(value, controller)
        }

    override var region: KlarnaRegion? = KlarnaRegion.default
        set(value) {
            field = value
            logSetRegion(value, controller)
        }

    override var theme: KlarnaTheme = KlarnaTheme.default
        set(value) {
            field = value
            logSetTheme(value, controller)
        }

    override var resourceEndpoint: KlarnaResourceEndpoint = KlarnaResourceEndpoint.default
        set(value) {
            field = value
            logSetResourceEndpoint(value, controller)
        }

    /**
     * Not kept per instance. It is read and written on LoggingConfig and marked as
     * set by the merchant.
     */
    override var loggingLevel: KlarnaLoggingLevel
        get() {
            return LoggingConfig.getLevel()
        }
        set(value) {
            LoggingConfig.setLevel(value, LogSource.MERCHANT)
        }

    /**
     * This stays null if construction in init throws; every use is null-checked, and signIn then
     * reports the SDK as unavailable instead of acting.
     */
    internal var controller: SignInController? = null

    init {
        // The handler is assigned before the controller is created so that reportSdkNotAvailable
        // can reach it if construction throws; the setter here logs with a null controller.
        this.eventHandler = eventHandler

        try {
            controller = SignInController(this, activity, Integration.SIGN_IN)
        } catch (e: Throwable) {
            // This catches any Throwable, so construction of this object still completes, with
            // controller left null.
            reportSdkNotAvailable("instantiate", e.message)
        }

        // The URL is set after the controller so the setter can validate it; set earlier, it would
        // always be dropped.
        this.returnURL = returnURL
        // The remaining optional arguments override the defaults only when non-null, and they go
        // through the setters so each value is logged with the controller created above.
        environment?.let { this.environment = it }
        region?.let { this.region = it }
        theme?.let { this.theme = it }
        resourceEndpoint?.let { this.resourceEndpoint = it }
        loggingLevel?.let { this.loggingLevel = it }

        // This call is made whether or not the controller exists, and its payloads reflect the
        // properties after every argument was applied.
        AnalyticsLogger.logEvent(
            controller,
            createEntryFromEvent(AnalyticsEvent.SIGN_IN_SDK_INITIALIZED)
                .addPayload(
                    SignInSdkPayload.fromSdk(this)
                ).addPayload(
                    KlarnaComponentPayload.fromComponent(this)
                )
        )
    }

    /**
     * The returnURL passed on is the stored property, so it is null when the setter rejected the
     * constructor's URL.
     */
    fun signIn(clientId: String, scope: String, market: String, locale: String? = null) {
        controller?.let { controller ->
            val params = SignInParams.create(clientId, scope, market, locale, returnURL)
            // The call is logged before validation, so rejected attempts are recorded too, with
            // the controller's state at that moment.
            AnalyticsLogger.logEvent(
                controller,
                createEntryFromEvent(AnalyticsEvent.SIGN_IN_METHOD_CALLED)
                    .addPayload(
                        SignInSdkPayload.fromSdk(this)
                    ).addPayload(
                        KlarnaComponentPayload.fromComponent(this)
                    ).addPayload(
                        SignInPayload.fromConfig(params, controller.state)
                    )
            )
            // When validateSignInSession returns false, the call ends here and this class reports
            // nothing further.
            if (controller.validateSignInSession(params)) {
                controller.startSignIn(params)
            }
        } ?: reportSdkNotAvailable(action = "signIn")
    }

    private fun reportSdkNotAvailable(action: String? = null, error: String? = null) {
        // The handler receives a fatal error named SdkNotAvailable, whose session id is the
        // controller's analytics tag when a controller exists and null otherwise.
        eventHandler?.let { handler ->
            handler.onError(
                this,
                object : KlarnaMobileSDKError(
                    "SdkNotAvailable",
                    "Klarna SDK is not available",
                    true,
                    controller?.analyticsManager?.tag,
                    emptyMap()
                ) {}
            )
        }
        // With action "instantiate" and error "x", this yields "Klarna SDK is not available for
        // action: instantiate. Error: x"; with action "signIn" and no error, it ends at "signIn.".
        val message = "Klarna SDK is not available${action?.let { " for action: $action" }}." +
            (error?.let { " Error: $it" } ?: "")
        Logger.logError(this, message)
        val event = createEntryFromStrings(ErrorKeys.sdkNotAvailable, message)
            .addExtraPair("loggedFrom" to javaClass.name)
        // The action extra is added only for a non-blank action, while loggedFrom holds the
        // runtime class name, which for a subclass is the subclass.
        if (!action.isNullOrBlank()) {
            event.addExtraPair("action" to action)
        }
        // Goes through AnalyticLogger directly, which needs no controller.
        AnalyticLogger.logEvent(event)
    }
}
