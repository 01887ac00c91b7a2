/*
 * Analytics helpers that a component's setters call when a setting changes. Each one builds an
 * event of the matching analytics type from the component, attaches a payload with the new value
 * and logs it through AnalyticsLogger. logSet holds the shared steps. Every helper does nothing
 * when the component is null.
 */
package com.selviren.mobile.sdk.api.component

import com.selviren.mobile.sdk.component.AnalyticsLogger
import com.selviren.mobile.sdk.component.Component
import com.selviren.mobile.sdk.analytics.AnalyticsEventTypes.AnalyticsEvent
import com.selviren.mobile.sdk.api.KlarnaEnvironment
import com.selviren.mobile.sdk.api.KlarnaEventHandler
import com.selviren.mobile.sdk.api.KlarnaRegion
import com.selviren.mobile.sdk.api.KlarnaResourceEndpoint
import com.selviren.mobile.sdk.api.KlarnaTheme
import com.selviren.mobile.sdk.component.payload.ComponentEnvironmentSetPayload
import com.selviren.mobile.sdk.component.payload.ComponentRegionSetPayload
import com.selviren.mobile.sdk.component.payload.ComponentResourceEndpointSetPayload
import com.selviren.mobile.sdk.component.payload.ComponentReturnURLSetPayload
import com.selviren.mobile.sdk.component.payload.ComponentThemeSetPayload
import com.selviren.mobile.sdk.component.payload.MerchantCallbackInstancePayload
import com.selviren.mobile.sdk.core.analytics.event.payload.Payload
import com.selviren.mobile.sdk.api.KlarnaProduct
import com.selviren.mobile.sdk.component.payload.MultiComponentEnabledProductsSetPayload

/**
 * Logs an event with the set of loadable products enabled.
 */
internal fun logSetLoadableProducts(loadableProducts: Set<KlarnaProduct>, component: Component?) {
    // With a null component, no event is built or logged.
    component?.let { nonNullComponent ->
        val loggedEvent = AnalyticsLogger.createEventFromAnalyticsEvent(
            nonNullComponent,
            AnalyticsEvent.MULTI_COMPONENT_ENABLED_PRODUCTS_SET
        )
        AnalyticsLogger.logEvent(
            nonNullComponent,
            loggedEvent.addPayload(
                MultiComponentEnabledProductsSetPayload(
                    products = loadableProducts
                )
            )
        )
    }
}

private fun logSet(event: AnalyticsEvent, payload: Payload, component: Component?) {
    component?.let {
        // The event is created from the same component it is logged through.
        AnalyticsLogger.logEvent(it, AnalyticsLogger.createEventFromAnalyticsEvent(it, event).addPayload(payload))
    }
}

/**
 * A null environment is logged too, because the payload takes a nullable value.
 */
internal fun logSetEnvironment(environment: KlarnaEnvironment?, component: Component?) =
    logSet(AnalyticsEvent.COMPONENT_ENVIRONMENT_SET, ComponentEnvironmentSetPayload(environment), component)

internal fun logSetRegion(region: KlarnaRegion?, component: Component?) =
    logSet(AnalyticsEvent.COMPONENT_REGION_SET, ComponentRegionSetPayload(region), component)

internal fun logSetTheme(theme: KlarnaTheme, component: Component?) =
    logSet(AnalyticsEvent.COMPONENT_THEME_SET, ComponentThemeSetPayload(theme), component)

internal fun logSetResourceEndpoint(resourceEndpoint: KlarnaResourceEndpoint, component: Component?) =
    logSet(AnalyticsEvent.COMPONENT_RESOURCE_ENDPOINT_SET, ComponentResourceEndpointSetPayload(resourceEndpoint), component)

/**
 * Null is logged the same way, so clearing the return URL still records an event.
 */
internal fun logSetReturnURL(returnURL: String?, component: Component?) =
    logSet(AnalyticsEvent.COMPONENT_RETURN_URL_SET, ComponentReturnURLSetPayload(returnURL), component)

internal fun logSetEventHandler(eventHandler: KlarnaEventHandler?, component: Component?) {
    // The handler's concrete class goes into the set event. Clearing the handler logs a removal
    // event with the interface class, since no handler is left to describe.
    eventHandler?.let { logSet(AnalyticsEvent.MERCHANT_CALLBACK_SET, MerchantCallbackInstancePayload.create(it.javaClass), component) }
        ?: logSet(AnalyticsEvent.MERCHANT_CALLBACK_REMOVED, MerchantCallbackInstancePayload.create(KlarnaEventHandler::class.java), component)
}
