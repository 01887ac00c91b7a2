/*
 * Public settings types shared by the SDK's components. Enums cover the environment, region,
 * resource endpoint, theme and logging level, each mapping to an internal config value or a string
 * where needed. The file also holds the product set, the event shape, the handler interface and a
 * process-wide application holder.
 */
package com.selviren.mobile.sdk.api

import android.app.Application
import com.selviren.mobile.sdk.KlarnaMobileSDKError
import com.selviren.mobile.sdk.api.component.KlarnaComponent
import com.selviren.mobile.sdk.core.io.configuration.model.ConfigConstants

enum class KlarnaEnvironment(internal val value: ConfigConstants.Environment) {
    PLAYGROUND(ConfigConstants.Environment.PLAYGROUND),
    STAGING(ConfigConstants.Environment.STAGING),
    /**
     * DEMO uses the same config environment as PLAYGROUND.
     */
    DEMO(ConfigConstants.Environment.PLAYGROUND),
    PRODUCTION(ConfigConstants.Environment.PRODUCTION);

    companion object {
        /**
         * Components start with PRODUCTION unless it is set otherwise.
         */
        val default = PRODUCTION
    }
}

enum class KlarnaRegion(internal val value: ConfigConstants.Region) {
    EU(ConfigConstants.Region.EU),
    NA(ConfigConstants.Region.NA);

    companion object {
        val default = EU
    }
}

enum class KlarnaResourceEndpoint(internal val alternative: ConfigConstants.Alternative) {
    ALTERNATIVE_1(ConfigConstants.Alternative.ALTERNATIVE_1),
    ALTERNATIVE_2(ConfigConstants.Alternative.ALTERNATIVE_2);

    companion object {
        val default = ALTERNATIVE_1
    }
}

enum class KlarnaTheme(val value: String) {
    LIGHT("light"),
    DARK("dark"),
    AUTOMATIC("automatic");

    companion object {
        val default = LIGHT
    }
}

/**
 * Ordered from quietest to most verbose: the SDK prints a log line when its level is allowed here.
 */
enum class KlarnaLoggingLevel {
    /**
     * The XML attribute reader maps ints to these constants by position, so 0 is Off.
     */
    Off,
    Error,
    Verbose
}

enum class KlarnaProduct(val value: String) {
    KLARNA_PAYMENTS("klarnaPayments"),
    KLARNA_EXPRESS_BUTTON("klarnaExpressButton"),
    KLARNA_SIGN_IN("klarnaSignIn");

    /**
     * Builds each component's products set from its single product.
     */
    fun toSet(): Set<KlarnaProduct> = setOf(this)
}

data class KlarnaProductEvent(
    val action: String,
    val products: Set<KlarnaProduct>,
    val params: Map<String, Any?>,
    val sessionId: String?
)

interface KlarnaEventHandler {
    fun onEvent(klarnaComponent: KlarnaComponent, event: KlarnaProductEvent)
    fun onError(klarnaComponent: KlarnaComponent, error: KlarnaMobileSDKError)
}

/**
 * Process-wide state of the SDK. The application is set by the library's own content provider
 * when the merchant's app starts.
 */
object KlarnaMobileSDKCommon {
    @JvmStatic
    var application: Application? = null
        /**
         * The value is null until assigned, and only code in this module can assign it.
         */
        internal set
}
