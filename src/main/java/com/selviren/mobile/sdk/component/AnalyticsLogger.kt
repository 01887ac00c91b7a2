package com.selviren.mobile.sdk.component

import com.selviren.mobile.sdk.core.analytics.AnalyticLogger
import com.selviren.mobile.sdk.internal.analytics.event.AnalyticsEvent
import com.selviren.mobile.sdk.internal.analytics.event.AnalyticsEvent.AnalyticsEventBuilder
import com.selviren.mobile.sdk.analytics.AnalyticsEventTypes.AnalyticsEvent as AnalyticsEventType
import com.selviren.mobile.sdk.analytics.AnalyticsEventTypes.EventLevel
import com.selviren.mobile.sdk.keys.DataKeys
import com.selviren.mobile.sdk.core.log.logError

/**
 * Convenience function to easily log the analytics event for an object which implements Component
 * Allows the call to avoid calling the entire path manually and selects correct logger (local vs global)
 */
internal fun Component?.logEvent(
    builder: AnalyticsEventBuilder,
    caller: Any? = this
) {
    // Any failure while tagging or logging is caught and reported as an error, so logging never
    // throws to the caller.
    try {
        // The caller defaults to the receiver. A null caller adds no loggedFrom param.
        caller?.let {
            builder.addExtraPair(DataKeys.loggedFrom to it.javaClass.name)
        }
        // This uses the component's own analytics manager and falls back to the global
        // AnalyticLogger when the receiver or its manager is null.
        this?.analyticsManager?.log(builder) ?: AnalyticLogger.logEvent(builder)
    } catch (throwable: Throwable) {
        (this ?: AnalyticLogger).logError("Failed to log event: ${builder.name} - ${throwable.message}")
    }
}

/**
 * Convenience function to create logging event, of EventLevel.Debug level by default, for an object which implements Component
 */
internal fun Component?.createEvent(name: String, level: EventLevel = EventLevel.Debug): AnalyticsEventBuilder {
    return AnalyticsEventBuilder(name, level)
}

/**
 * Convenience function to create logging event based on values from an AnalyticsEventType
 */
internal fun Component?.createEventFromAnalyticsEvent(event: AnalyticsEventType): AnalyticsEventBuilder {
    // The when is exhaustive over EventLevel, so a new level needs a branch here.
    return when (event.level) {
        EventLevel.Debug -> AnalyticsEvent.debug(event.type)
        EventLevel.Info -> AnalyticsEvent.info(event.type)
        EventLevel.Error -> AnalyticsEvent.error(event.type)
    }
}

internal fun Component?.createMessageEvent(name: String?, payload: String?) =
    AnalyticsEvent.createMessage(name, payload)

/**
 * The same calls for callers that name the component as an argument.
 */
internal object AnalyticsLogger {
    fun logEvent(component: Component?, entry: AnalyticsEventBuilder) = component.logEvent(entry)

    fun createEventFromAnalyticsEvent(component: Component?, event: AnalyticsEventType) =
        component.createEventFromAnalyticsEvent(event)

    fun createMessageEvent(component: Component?, name: String?, message: String?) =
        component.createMessageEvent(name, message)
}
