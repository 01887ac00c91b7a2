package com.selviren.mobile.sdk.api.component

import com.selviren.mobile.sdk.component.AnalyticsLogger
import com.selviren.mobile.sdk.component.Component
import com.selviren.mobile.sdk.core.events.Analytics.AnalyticsEventTypes
import com.selviren.mobile.sdk.api.KlarnaProduct
import com.selviren.mobile.sdk.component.payload.MultiComponentEnabledProductsSetPayload

/**
 * Logs an event with the set of loadable products enabled.
 */
internal fun logSetLoadableProducts(loadableProducts: Set<KlarnaProduct>, component: Component?) {
    component?.let { nonNullComponent ->
        val loggedEvent = AnalyticsLogger.createEventFromAnalyticsEvent(
            nonNullComponent,
            AnalyticsEventTypes.MULTI_COMPONENT_ENABLED_PRODUCTS_SET
        )
        AnalyticsLogger.logEvent(
            nonNullComponent,
            loggedEvent.withPayload(
                MultiComponentEnabledProductsSetPayload(
                    enabledProducts = loadableProducts
                )
            )
        )
    }
}
