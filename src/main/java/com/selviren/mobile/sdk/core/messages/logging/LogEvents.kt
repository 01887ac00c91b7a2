/*
 * Starts analytics event builders in three ways: from a name and a level, from a predefined event
 * routed by its level to the matching factory function, or from a name and message through
 * createMessage. All three return a builder rather than a finished event.
 */
package com.selviren.mobile.sdk.core.messages.logging

import com.selviren.mobile.sdk.analytics.AnalyticsEventTypes.AnalyticsEvent
import com.selviren.mobile.sdk.analytics.AnalyticsEventTypes.EventLevel
import com.selviren.mobile.sdk.analytics.AnalyticsEventTypes.EventLevel.Debug
import com.selviren.mobile.sdk.analytics.AnalyticsEventTypes.EventLevel.Error
import com.selviren.mobile.sdk.analytics.AnalyticsEventTypes.EventLevel.Info
import com.selviren.mobile.sdk.internal.analytics.event.AnalyticsEvent.AnalyticsEventBuilder
import com.selviren.mobile.sdk.internal.analytics.event.AnalyticsEvent.Factory.createMessage
import com.selviren.mobile.sdk.internal.analytics.event.AnalyticsEvent.Factory.debug
import com.selviren.mobile.sdk.internal.analytics.event.AnalyticsEvent.Factory.error
import com.selviren.mobile.sdk.internal.analytics.event.AnalyticsEvent.Factory.info

/**
 * Convenience sugar method to create an entry from the Core SDK logging
 */
internal inline fun createEntry(name: String, level: EventLevel = Debug): AnalyticsEventBuilder {
    // Without an explicit level, the entry is logged at Debug.
    return AnalyticsEventBuilder(name, level)
}

/**
 * Convenience sugar method to create an entry from an already predefined event
 * @param event the analytics event
 */
internal inline fun createEntryFromEvent(event: AnalyticsEvent): AnalyticsEventBuilder {
    // The when has no else branch, so a new EventLevel value fails compilation here until it is
    // mapped. Only the event's type string and level reach the builder.
    return when (event.level) {
        Debug -> debug(event.type)
        Info -> info(event.type)
        Error -> error(event.type)
    }
}

/**
 * Convenience sugar method to create an entry from Strings
 * @param name the name identifier of the entry
 */
internal inline fun createEntryFromStrings(name: String, message: String): AnalyticsEventBuilder {
    // createMessage chooses the level here; unlike createEntry, callers cannot pass one.
    return createMessage(name, message)
}
